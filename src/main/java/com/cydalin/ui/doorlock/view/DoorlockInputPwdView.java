/*
 * A vertical password entry screen: one or more hint lines on top, a grid password field filling
 * the remaining height, and an on-screen keyboard at the bottom. The constructors funnel into the
 * three-argument one. It builds the views first and wires the keyboard afterwards, since the
 * listener uses both the keyboard and the password field. Key presses flow from the keyboard
 * listener into the password field, and completion is reported through the listener passed to
 * setOnPasswordChangeListListener.
 */
package com.cydalin.ui.doorlock.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.CustomKeyboardAdapter;

import java.util.ArrayList;

public class DoorlockInputPwdView extends LinearLayout {

    private ArrayList<TextView> hintViews;
    private int hintCount = 1;
    private CustomGridPasswordView passwordView;
    private CustomKeyboard keyboard;
    /**
     * Kept so the cancel key can finish the host, which requires this context to be an Activity.
     */
    private Context context;

    public DoorlockInputPwdView(Context context) {
        this(context, null);
    }

    public DoorlockInputPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorlockInputPwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtils.getColor(R.color
                .public_color_bg_protrude));
        initViews(context, attrs);
        initKeyboardListener();
    }

    public void clearPassword() {
        if (passwordView != null)
            passwordView.clearPassword();
    }

    public String getPassword() {
        if (passwordView != null) {
            return passwordView.getPassword();
        }

        return null;
    }

    /**
     * The hint count comes from styleable index 0 and defaults to 1. The first hint uses the
     * primary color and size and the larger hint top padding. Every later hint uses the support
     * color and size and the small top padding.
     */
    private void initViews(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoorlockInputPwdView);
            hintCount = a.getInt(0, 1);
            a.recycle();
        }
        hintViews = new ArrayList<TextView>(hintCount);
        for (int i = 0; i < hintCount; i++) {
            TextView hintLines = new TextView(context);
            hintLines.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // 为不同的内容区设置不同的样式
            int colorRes = i == 0 ? R.color.public_color_text_primary : R.color.public_color_text_support;
            hintLines.setTextColor(ResourceUtils.getColor(colorRes));
            int textSizeRes = i == 0 ? R.dimen.public_text_size_primary : R.dimen.public_text_size_support;
            hintLines.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(textSizeRes));
            int paddingTopRes = i == 0 ? R.dimen.input_pwd_hint_margin_top : R.dimen.input_pwd_margin_top_small;
            int paddingTop = ResourceUtils.getDimensionPixelSize(paddingTopRes);
            int paddingBottom = 0;
            hintLines.setPadding(0, paddingTop, 0, paddingBottom);

            addView(hintLines);
            hintViews.add(hintLines);
        }

        passwordView = new CustomGridPasswordView(this.context);
        // Weight 1.0 with MATCH_PARENT height makes the password grid take all vertical space the
        // hints and keyboard leave, pushing the keyboard added next to the bottom.
        LayoutParams pwdLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        pwdLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        pwdLp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.input_pwd_margin_top_big);
        addView(passwordView, pwdLp);

        keyboard = new CustomKeyboard(this.context);
        addView(keyboard);
    }

    /**
     * The hints show only when at least hintCount values arrive, and extra values are ignored.
     * With hintCount 2, setHints("a") hides both lines, while setHints("a", "b", "c") shows a and
     * b.
     */
    public void setHints(CharSequence... values) {
        for (int i = 0; i < hintCount; i++) {
            if (values.length < hintCount) {
                hintViews.get(i).setVisibility(View.GONE);
            } else {
                hintViews.get(i).setVisibility(View.VISIBLE);
                hintViews.get(i).setText(values[i]);
            }
        }
    }

    private void initKeyboardListener() {
        keyboard.setOnIntemClickListener(new CustomKeyboardAdapter.KeyListener() {
            @Override
            public void onKeyClick(int position, String insertStr) {

                // The keyboard reports the literal keys "del" and "cancel"; any other string is
                // treated as characters to append to the password.
                if ("del".equals(insertStr)) {
                    passwordView.deleteLastDigit();
                } else if ("cancel".equals(insertStr)) {
                    ((Activity) context).finish();
                } else {
                    passwordView.setPasswordAppend(insertStr);

                }
            }
        });
    }

    public void setAllImgViewsVisible() {
        passwordView.setAllImgViewsVisible();

    }

    public void setOnPasswordChangeListListener(
            CustomGridPasswordView.PasswordCompleteListener paswordCompleteListener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (paswordCompleteListener != null) {
            passwordView
                    .setOnPasswordChangeListListener(paswordCompleteListener);
        }
    }

    /**
     * Appends to the current password rather than replacing it; call clearPassword first to
     * replace the whole value.
     */
    public void setPassword(String insertStr) {
        passwordView.setPasswordAppend(insertStr);
    }
}
