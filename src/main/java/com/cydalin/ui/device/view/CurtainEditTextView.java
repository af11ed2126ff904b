/*
 * A numeric entry box whose digits come from a custom keyboard instead of the soft keyboard.
 * Digits reach it only through appendInput, which refuses a key once the current number is above
 * 10 and repeats no zero after a zero value. After an insert, leading zeros are stripped.
 * deleteLastChar and getValue edit and read the same text. setWindow must be called so that
 * disableSoftKeyboard can keep the system keyboard hidden, and taps on the box are passed to the
 * registered InputBoxClickListener.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CurtainEditTextView extends LinearLayout {
    private EditText inputBox;
    private TextView hintView;
    private Window window;

    /**
     * Stays null until setOnInputBoxClickListener is called, and taps are ignored while it is
     * null.
     */
    private InputBoxClickListener clickListener;

    public CurtainEditTextView(Context context) {
        this(context, null);
    }

    public CurtainEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated into this view, so both children are looked up under it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_inputvalue, this);
        inputBox = (EditText) view.findViewById(R.id.tv_curtain_input);
        hintView = (TextView) view.findViewById(R.id.tv_curtain_hint);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Must run after inputBox is assigned, because setCursorVisible dereferences it.
        setCursorVisible(false);

        inputBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onInputBoxClick();
                }
            }
        });
    }

    private void moveCursorToEnd() {
        inputBox.setSelection(inputBox.getText().length());
    }

    /**
     * Inserts the key at the caret, not at the end. Text that doesn't parse, including empty text
     * or a non-digit key, counts as 0 in the checks below. For example, text "1" plus key "5"
     * gives "15", and from then on every non-zero key is refused because 15 is above 10.
     */
    public void appendInput(String string) {
        if (inputBox != null) {
            int strLength = inputBox.getText().toString().length();

            int value = 0;
            try {
                value = Integer.parseInt(inputBox.getText().toString());
            } catch (Exception e) {
            }

            int appnedValue = 0;
            try {
                appnedValue = Integer.parseInt(string);
            } catch (Exception e) {
            }

            // Above 10 every key is refused. At exactly 10 only a key that parses to 0 (or doesn't
            // parse) gets through.
            if (value > 10 || (value == 10 && appnedValue > 0)) {
                return;
            }

            if (value == 0 && appnedValue == 0 && strLength >= 1) {    // no further zeros after a zero value
                return;
            }

            // Takes the caret position, so a key typed in the middle of the number lands there.
            int index = inputBox.getSelectionStart();
            if (index < strLength && value == 0 && appnedValue == 0) {
                return;
            }

            Editable text = inputBox.getText();
            text.insert(index, string);
            try {
                // Strips leading zeros by writing back the parsed number and then moving the caret
                // to the end. For example, text "5" with the caret at 0 and key "0" becomes "05",
                // which is rewritten as "5". If the new text doesn't parse, it stays as inserted.
                int newValue = Integer.parseInt(inputBox.getText().toString());
                if (inputBox.getText().toString().startsWith("0")) {
                    inputBox.setText(String.valueOf(newValue));
                    inputBox.setSelection(inputBox.getText().toString().length());
                }
            } catch (Exception e){

            }
        }
    }

    /**
     * Removes the character just before the caret, which is not always the last one. Nothing
     * happens when the caret is at position 0.
     */
    public void deleteLastChar() {
        if (inputBox != null) {
            int index = inputBox.getSelectionStart();
            if (index > 0) {
                inputBox.getText().delete(index - 1, index);
            }
        }
    }

    /**
     * Returns 0 for empty or non-numeric text, so callers can't tell that apart from a typed zero.
     */
    public int getValue() {
        int value = 0;
        try {
            value = Integer.parseInt(inputBox.getText().toString());
        } catch (Exception e) {
        }

        return value;
    }

    public void setCursorVisible(boolean cursorVisible) {
        inputBox.setCursorVisible(cursorVisible);
    }

    public void setEnable(boolean enabled) {
        hintView.setEnabled(enabled);
        inputBox.setEnabled(enabled);
    }

    public void setOnInputBoxClickListener(InputBoxClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the whole text and puts the caret after it, so the next appendInput key is added at
     * the end.
     */
    public void setValue(String value) {
        if (inputBox != null) {
            inputBox.setText(value);
            moveCursorToEnd();
        }
    }

    /**
     * The window has to be stored first, because disableSoftKeyboard reads the field to set the
     * hide mode.
     */
    public void setWindow(Window window) {
        this.window = window;
        disableSoftKeyboard(inputBox);
    }

    private void disableSoftKeyboard(EditText editText) {
        // On API 10 and below, a null input type alone stops the soft keyboard from opening.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            // Newer releases keep the input type and turn off show-on-focus by reflection. It
            // first looks up setShowSoftInputOnFocus, then falls back to setSoftInputShownOnFocus.
            // Any reflection failure is printed and ignored, which leaves only the window hide
            // mode in effect.
            try {
                Method method;
                try {
                    method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
                } catch (NoSuchMethodException e) {
                    method = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
                }
                method.setAccessible(false);
                method.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public interface InputBoxClickListener {
        void onInputBoxClick();
    }
}
