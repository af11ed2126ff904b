/*
 * Stacks a password dot row, a thin divider and a keyboard vertically and wires them together.
 * Each key touch either appends the key's string to the password view or, for position 11, deletes
 * the last character. The public methods forward clear, get and listener calls to the inner
 * password view, which alone holds the password.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.ResourceUtils;

/**
 * 智能门锁系列键盘view
 */
public class DoorlockInputPwdView extends LinearLayout {
    private Context context;
    CustomGridPasswordView passwordView;
    private CustomKeyboard keyboard;

    public DoorlockInputPwdView(Context context) {
        this(context, null);
    }

    public DoorlockInputPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorlockInputPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);

        initChildViews();
        bindKeyboardListener();
    }

    /**
     * Children are added in display order: dot row, a 1dp divider spanning the width, then the
     * keyboard. The dot row's 60dp bottom margin is the gap that setKeyboardMargin later replaces.
     */
    private void initChildViews() {
        passwordView = new CustomGridPasswordView(context);

        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotParams.gravity = Gravity.CENTER;
        dotParams.topMargin = DensityUtils.dipToPx(context, 30.0F);
        dotParams.bottomMargin = DensityUtils.dipToPx(context, 60.0F);
        addView(passwordView, dotParams);

        View line = new View(context);
        line.setBackgroundColor(ResourceUtils.getColor(2131296365));
        addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(context, 1.0F)));

        keyboard = new CustomKeyboard(context);
        addView(keyboard);
    }

    private void bindKeyboardListener() {
        keyboard.setOnIntemClickListener(new CustomKeyboard.OnKeyDownListener() {
            @Override
            public void onTouched(int pos, String s) {
                // Key position 11 deletes the last character; every other key appends its string,
                // which the password view ignores once full.
                if (pos == 11) {
                    passwordView.deleteLast();
                } else {
                    passwordView.setPasswordAppend(s);
                }
            }
        });
    }

    public void clearPassword() {
        if (passwordView != null) {
            passwordView.clearPassword();
        }
    }

    public String getPassword() {
        return passwordView == null ? null : passwordView.getPassword();
    }

    public void setKeyboardMargin(float bottomMarginDp) {
        // The params set in initChildViews are reused so gravity and the top margin survive; new
        // params are made only if none are attached, and those lack both settings.
        LayoutParams params = (LayoutParams) passwordView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.bottomMargin = DensityUtils.dipToPx(context, bottomMarginDp);

        passwordView.setLayoutParams(params);
    }

    public void setOnPasswordChangeListListener(PasswordChangeListener changeListener) {
        // A null listener is ignored, so this method cannot remove a listener that is already set.
        if (changeListener != null) {
            passwordView.setOnPasswordChangeListListener(changeListener);
        }
    }
}
