/*
 * Shows entry progress for a six-character code as a horizontal row of square cells, each holding
 * a dot that stays hidden until its position is filled. The password string and the dot list move
 * together: appending reveals the dot at the new last index, deleting hides that dot and then
 * shortens the string, and clearing hides every dot. When the string reaches maxLength the
 * listener receives it. The view takes no input itself, so callers must feed the characters in.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入密码6位圆形点点
 *
 */

public class CustomGridPasswordView extends LinearLayout{

    private Context context;
    /**
     * Sets both the number of dot cells built and the length at which the listener fires.
     */
    private int maxLength = 6;
    /**
     * Characters entered so far; its length also equals the number of visible dots, because each
     * append shows dot length-1 and each delete hides that same dot.
     */
    private String password = "";
    private List<ImageView> imageViews;
    private PasswordCompleteListener listener;

    public CustomGridPasswordView(Context context) {
        this(context, null);
    }

    public CustomGridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGridPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
        initDotViews();
    }

    public void setOnPasswordChangeListListener(PasswordCompleteListener l) {
        this.listener = l;
    }


    public String getPassword() {
        return password.toString();
    }

    /**
     * Does nothing once maxLength characters are held. After appending it shows the dot at the new
     * last index; for example, going from 2 to 3 characters reveals dot 2. It then fires the
     * listener if the length now equals maxLength.
     */
    public void setPasswordAppend(String pwd) {
        if (password.length() >= maxLength)
            return;

        password = password + pwd;
        imageViews.get(password.length()-1).setVisibility(View.VISIBLE);

        checkPasswordComplete();
    }

    /**
     * Shows all six dots and leaves the stored password unchanged.
     */
    public void setAllImgViewsVisible(){
        for (int i = 0; i < 6; i++) {
            imageViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the dot for the current last character before shortening, so that index length-1 still
     * points at it. Deleting never notifies the listener.
     */
    public void deleteLastDigit() {
        if (password.length() > 0) {
            imageViews.get(password.length()-1).setVisibility(View.INVISIBLE);
            if (password.length() <= 1) {
                password = "";
                return;
            }
            password = password.substring(0, password.length() - 1);
        }
    }

    public void clearPassword() {
        if (password.length() > 0) {
            password = "";
            for (ImageView v : imageViews) {
                v.setVisibility(View.INVISIBLE);
            }

            checkPasswordComplete();
        }
    }

    private void checkPasswordComplete() {
        if (password.length() == maxLength) {
            if (listener != null)
                listener.onPasswordComplete(password.toString());
        }
    }

    /**
     * Each createDotView call also adds its cell to this layout, so a list index matches the
     * on-screen position from left to right. Only the first cell is built without a left margin.
     */
    private void initDotViews() {
        if(imageViews == null)
            imageViews = new ArrayList<ImageView>(maxLength);
        imageViews.clear();
        for (int i = 0; i < maxLength; i++) {
            imageViews.add(i, createDotView(i == 0));
        }
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpContainer.gravity = Gravity.CENTER;
        setLayoutParams(lpContainer);
    }

    /**
     * Wraps the dot in a square cell whose background is the line colour. The cell is added to
     * this view, but only the inner ImageView is returned, so later visibility changes hide the
     * dot while its cell stays visible.
     */
    private ImageView createDotView(boolean isFirstView) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_line));
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.pwd_view_bg_height),ResourceUtils.getDimensionPixelSize(R.dimen.pwd_view_bg_height));
        if (!isFirstView) {
            lp.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.pwd_view_bg_margin_left);
        }
        layout.setLayoutParams(lp);
        ImageView v = new ImageView(context);
        v.setMinimumHeight(ResourceUtils.getDimensionPixelSize(R.dimen.public_round_radius_24px));
        v.setMinimumWidth(ResourceUtils.getDimensionPixelSize(R.dimen.public_round_radius_24px));
        v.setImageResource(R.drawable.shape_btn_solid_main_n);
        v.setVisibility(View.INVISIBLE);
        layout.addView(v);
        this.addView(layout);
        return v;
    }

    /**
     * Called with the full string when an append brings the length to maxLength.
     */
    public interface PasswordCompleteListener {
        void onPasswordComplete(String psw);
    }

}
