/*
 * A panel that combines a CustomKeyboard with cancel and OK buttons and funnels all three into one
 * InputChangeListener. Key presses arrive as INPUT_CHANGE_CLICK with the key's string. Cancel and
 * OK arrive with their own type code and a null string. Events are dropped until a listener has
 * been set.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class CurtainKeyboardView extends LinearLayout {
    private TextView cancelButton;
    private TextView okButton;
    private CustomKeyboard keyboard;
    private InputChangeListener inputChangeListener;

    public CurtainKeyboardView(Context context) {
        super(context);
        initView();
    }

    public CurtainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CurtainKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Replaces any earlier listener, because only one receiver is held.
     */
    public void setOnInputChangeListener(InputChangeListener inputChangeListener) {
        this.inputChangeListener = inputChangeListener;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_keyboard, this);
        cancelButton = (TextView) view.findViewById(R.id.tv_curtain_kb_cancel);
        okButton = (TextView) view.findViewById(R.id.tv_curtain_kb_ok);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputChangeListener != null) {
                    inputChangeListener.onInputChange(InputChangeListener.INPUT_CHANGE_CANCEL, null);
                }
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputChangeListener != null) {
                    inputChangeListener.onInputChange(InputChangeListener.INPUT_CHANGE_OK, null);
                }
            }
        });

        // The keyboard's adapter callback gives a position as well, but only the key value is
        // passed on.
        keyboard = (CustomKeyboard) view.findViewById(R.id.kb_curtain_kb);
        keyboard.setOnIntemClickListener(new CustomKeyboardAdapter.KeyListener() {
            @Override
            public void onKeyClick(int position, String value) {
                if (inputChangeListener != null) {
                    inputChangeListener.onInputChange(InputChangeListener.INPUT_CHANGE_CLICK, value);
                }
            }
        });
    }

    /**
     * One callback carries all three events, told apart by the type code.
     */
    public interface InputChangeListener {
        static final int INPUT_CHANGE_OK = 0x02;
        static final int INPUT_CHANGE_CANCEL = 0x01;
        static final int INPUT_CHANGE_CLICK = 0x03;

        /**
         * The string is non-null only for INPUT_CHANGE_CLICK, where it holds the pressed key's
         * value. It is null for OK and cancel.
         */
        void onInputChange(int type, String string);
    }
}
