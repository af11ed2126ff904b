/*
 * Clips the children's drawing to a rounded rectangle that covers the layout's full bounds. Radii
 * are read from styled attributes when the layout is built. onSizeChanged rebuilds the clip path
 * from the new size and the stored radii, and dispatchDraw applies it around the children's
 * drawing.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydalin.spotmau.R;

public class RoundCornerLayout extends RelativeLayout {
    private int cornerRadius = 0;

    /**
     * Eight values: an x and a y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left, as Path.addRoundRect expects.
     */
    private float[] cornerRadii;
    private Path cornerPath;
    private RectF cornerBounds;

    private int topLeftRadius = 0;
    private int topRightRadius = 0;
    private int bottomRightRadius = 0;
    private int bottomLeftRadius = 0;

    public RoundCornerLayout(Context context) {
        this(context, null);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        cornerPath = new Path();
        cornerBounds = new RectF();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
        // Index 2 is a uniform radius, 3 and 4 are the top corners, and 0 and 1 are the bottom
        // corners; all default to 0 pixels.
        cornerRadius = ta.getDimensionPixelSize(2, 0);
        topLeftRadius = ta.getDimensionPixelSize(3, 0);
        topRightRadius = ta.getDimensionPixelSize(4, 0);
        bottomRightRadius = ta.getDimensionPixelSize(0, 0);
        bottomLeftRadius = ta.getDimensionPixelSize(1, 0);
        ta.recycle();

        // A positive uniform radius overrides every per-corner value. If all radii are zero, the
        // clip is a plain rectangle.
        if (cornerRadius > 0) {
            cornerRadii = new float[]{
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius
            };
        } else {
            cornerRadii = new float[]{
                    topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius
            };
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Only the children are clipped; the layout's own background is drawn earlier, outside
        // dispatchDraw.
        canvas.clipPath(cornerPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first so the old outline is not kept alongside the new one.
        cornerPath.reset();
        cornerBounds.set(0, 0, w, h);
        cornerPath.addRoundRect(cornerBounds, cornerRadii, Path.Direction.CW);
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    public void setCornerRadius(int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
    }
}
