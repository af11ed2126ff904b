/*
 * Wraps the TextView's dispatchDraw pass in a shift right by the measured width and a 90-degree
 * clockwise rotation. Save and restore keep the transform from reaching later drawing.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotatableTextView extends TextView {

    public RotatableTextView(Context context) {
        this(context, null);
    }

    public RotatableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getMeasuredWidth(), 0);
        canvas.rotate(90);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
