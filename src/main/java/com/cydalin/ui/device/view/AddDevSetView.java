/*
 * A step indicator for the add-device flow that inflates view_add_dev_set into itself and holds
 * the number and line icons for steps 2 and 3. updateSteps shows or hides the third step and swaps
 * each icon between its done and undone drawable. Every constructor runs initViews, so the icon
 * fields are set before any call to updateSteps.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * 新增设备组合view
 */

public class AddDevSetView extends LinearLayout {
    /**
     * Only steps 2 and 3 are held here; nothing in this class changes any other step's icons.
     */
    private ImageView number2Icon;
    private ImageView number3Icon;
    private ImageView line2Icon;
    private ImageView line3Icon;

    public AddDevSetView(Context context) {
        super(context);
        initViews();
    }

    public AddDevSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddDevSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_dev_set, this);

        setHorizontalGravity(Gravity.NO_GRAVITY);
        // This call replaces the horizontal gravity cleared just above, so the children end up
        // centered both ways.
        setGravity(Gravity.CENTER);
        number2Icon = (ImageView) rootView.findViewById(R.id.iv_add_dev_set_2);
        number3Icon = (ImageView) rootView.findViewById(R.id.iv_add_dev_set_3);
        line2Icon = (ImageView) rootView.findViewById(R.id.line_add_dev_set_2);
        line3Icon = (ImageView) rootView.findViewById(R.id.line_add_dev_set_3);
    }

    /**
     * 更新步骤
     */
    public void updateSteps(int steps, int doneSteps) {
        /**
         * 显示第3步骤
         */
        if (steps >= 3) {
            // The number icon and its line are always shown or hidden together; the visibility
            // check only skips redundant sets.
            if (number3Icon.getVisibility() != VISIBLE) {
                number3Icon.setVisibility(VISIBLE);
                line3Icon.setVisibility(VISIBLE);
            }

        } else {
            if (number3Icon.getVisibility() == VISIBLE) {
                // GONE rather than INVISIBLE, so a two-step indicator takes no space for the
                // hidden third step.
                number3Icon.setVisibility(GONE);
                line3Icon.setVisibility(GONE);
            }
        }

        /**
         * 完成步骤图标设置
         */
        if (doneSteps >= 3) {
            // doneSteps 3 or more marks both steps done, 2 marks only step 2, and anything lower
            // marks both undone; for example updateSteps(3, 2) shows step 3 but with its undone
            // icons.
            number2Icon.setImageResource(R.drawable.deviceadd_number_2_done);
            line2Icon.setImageResource(R.drawable.deviceadd_line_done);
            number3Icon.setImageResource(R.drawable.deviceadd_number_3_done);
            line3Icon.setImageResource(R.drawable.deviceadd_line_done);
        } else if (doneSteps == 2) {
            number2Icon.setImageResource(R.drawable.deviceadd_number_2_done);
            line2Icon.setImageResource(R.drawable.deviceadd_line_done);

            number3Icon.setImageResource(R.drawable.deviceadd_number_3_undone);
            line3Icon.setImageResource(R.drawable.deviceadd_line_undone);
        } else {
            number2Icon.setImageResource(R.drawable.deviceadd_number_2_undone);
            line2Icon.setImageResource(R.drawable.deviceadd_line_undone);

            number3Icon.setImageResource(R.drawable.deviceadd_number_3_undone);
            line3Icon.setImageResource(R.drawable.deviceadd_line_undone);
        }
    }

}
