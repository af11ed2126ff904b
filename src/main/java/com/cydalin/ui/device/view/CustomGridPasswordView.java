/*
 * Shows a fixed-length password as a row of dots. The constructor reads the length, dot image and
 * background from XML attributes and builds one hidden dot per position. The append, delete and
 * clear calls then keep the stored string and the visible dots in step. A listener set through
 * setOnPasswordChangeListListener receives the password only when its length reaches the
 * configured count. No input is read here, so another view must feed characters in.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class CustomGridPasswordView extends LinearLayout {
    /**
     * Number of dots and of characters accepted; the styleable attribute at index 0 overrides it
     * in the constructor.
     */
    private int passwordLength = 6;
    private int backgroundResId = 2130838076;
    private int dotResId = 2130838191;
    private List<ImageView> dotViews;
    private PasswordChangeListener changeListener;
    private Context context;
    /**
     * Starts empty and every change assigns a new string, so the length() checks never need a null
     * test.
     */
    private String password = "";

    public CustomGridPasswordView(Context context) {
        this(context, null);
    }

    public CustomGridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Indices 0, 1 and 2 of the DoorlockPwdView attributes give length, dot image and
        // background; an absent attribute keeps the field's default.
        TypedArray powerTypeArray = context.obtainStyledAttributes(attrs, R.styleable.DoorlockPwdView);
        if (powerTypeArray.hasValue(2)) {
            backgroundResId = powerTypeArray.getInt(2, -1);
        }
        if (powerTypeArray.hasValue(1)) {
            dotResId = powerTypeArray.getInt(1, -1);
        }
        if (powerTypeArray.hasValue(0)) {
            passwordLength = powerTypeArray.getInt(0, -1);
        }

        powerTypeArray.recycle();

        // Both steps run after the attributes are read because setupDots sizes the row from
        // passwordLength and uses the dot image.
        initOrientation();
        setupDots();
    }

    private void initOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //使本视图在父布局中居中
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    private void setupDots() {
        if (dotViews == null) dotViews = new ArrayList<ImageView>(passwordLength);
        dotViews.clear();

        if (-1 != backgroundResId) {
            setBackgroundResource(backgroundResId);
        }

        for (int i = 0; i < passwordLength; i++) {
            ImageView dotView = createDot();
            dotViews.add(i, dotView);
        }
    }

    /**
     * Each dot sits in its own centered cell with weight 1, so the cells share the row's width
     * equally. Starting INVISIBLE rather than GONE keeps each dot's space, so the row does not
     * shift as dots appear.
     */
    private ImageView createDot() {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        ImageView dotView = new ImageView(context);
        dotView.setImageResource(dotResId);
        dotView.setVisibility(View.INVISIBLE);

        layout.addView(dotView);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);
        this.addView(layout);

        return dotView;
    }

    private void notifyPasswordChanged() {
        // Fires only when the password is exactly full; since appends stop at passwordLength, the
        // listener hears each completed entry once, and again only after a delete and a new final
        // character.
        if (password.length() == passwordLength && changeListener != null) {
            changeListener.onPasswordChange(password.toString());
        }
    }

    public void clearPassword() {
        if (password.length() > 0) {
            password = "";
            for (ImageView dotView : dotViews) {
                dotView.setVisibility(View.INVISIBLE);
            }
            notifyPasswordChanged();
        }
    }

    public void deleteLast() {
        if (password.length() > 0) {
            // The dot is hidden before the string is shortened because its index, length minus
            // one, depends on the current length; deleting does not call the listener.
            ImageView dotView = dotViews.get(password.length() - 1);
            dotView.setVisibility(View.INVISIBLE);
            if (password.length() <= 1) {
                password = "";
            } else {
                password = password.substring(0, password.length() - 1);
            }
        }
    }

    public String getPassword() {
        return password.toString();
    }

    public void setOnPasswordChangeListListener(PasswordChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setPasswordAppend(String appendString) {
        // Once full, further appends are ignored. The dot shown is at the new length minus one,
        // e.g. '12' plus '3' gives length 3 and shows dot 2, so one character per call keeps dots
        // and string matched.
        if (password.length() < passwordLength) {
            password += appendString;
            ImageView dotView = dotViews.get(password.length() - 1);
            dotView.setVisibility(View.VISIBLE);
            notifyPasswordChanged();
        }
    }
}
