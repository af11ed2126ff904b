/*
 * An EditText set up in init for hidden numeric input, capped at PASSWORD_LENGTH characters by a
 * LengthFilter. A TextWatcher reports the whole text after each change and, when the length
 * reaches PASSWORD_LENGTH, also reports it as finished. With no listener set, changes are not
 * reported, and nothing is replayed when a listener is set later.
 */
package com.cydalin.common.view.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for a numeric password of PASSWORD_LENGTH digits, shown as dots. The listener hears
 * every change and, once all digits are in, the finished password.
 */
public class GridPasswordView extends EditText {
    public static final int PASSWORD_LENGTH = 6;

    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        super(context);
        init();
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any filters already on the view, such as one from an XML maxLength,
        // so the cap is always PASSWORD_LENGTH.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                listener.onTextChanged(psw);
                // Fires each time the text reaches full length, so clearing and typing six digits
                // again fires it again, as does setText with six characters.
                if (psw.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(psw);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void clearPassword() {
        // Goes through afterTextChanged, so the listener hears an empty string.
        setText("");
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
