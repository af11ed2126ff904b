/*
 * Draws the children turned 90 degrees clockwise and shifted right by the measured width, so a
 * child's top-left corner lands at the layout's top-right. Only drawing changes; measurement,
 * layout and touch handling use the unrotated positions.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RotatableLinearLayout extends LinearLayout {
    private float rotationAngle = 90f;

    public RotatableLinearLayout(Context context) {
        this(context, null);
    }

    public RotatableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.translate(getMeasuredWidth(), 0);
        canvas.rotate(rotationAngle);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
