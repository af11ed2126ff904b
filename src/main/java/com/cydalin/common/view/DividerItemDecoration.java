/*
 * Draws a solid bar beside each child that the RecyclerView currently has laid out. onDraw chooses
 * one of the two drawing methods by the orientation value, and each method walks the attached
 * children. Each bar is placed just past the child's bottom or right edge plus its margin, is
 * dividerSize pixels thick, and spans the parent's padded width or height rather than the child's.
 * The single Paint is created in the one-argument constructor, so the three-argument constructor
 * must chain to it before setting the color.
 */
package com.cydalin.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;

    private int orientation;

    /**
     * Thickness in pixels; it stays 0 with the one-argument constructor, so the bars drawn then
     * have no thickness.
     */
    private int dividerSize;

    public DividerItemDecoration(int orientation, int dividerColor, int dividerSize) {
        this(orientation);
        this.dividerSize = dividerSize;
        this.paint.setColor(dividerColor);
    }

    public DividerItemDecoration(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // orientation 1: dividers to the right of each item, otherwise below each item
        if (orientation == 1)
            drawVerticalDividers(canvas, parent);
        else
            drawHorizontalDividers(canvas, parent);
    }

    protected void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int parentLeft = parent.getPaddingLeft();
        int parentRight = parent.getWidth() - parent.getPaddingRight();
        // getChildCount counts only attached children, so dividers are drawn only for rows that
        // are currently laid out.
        int childCount = parent.getChildCount();

        int top;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child with bottom 200 and bottomMargin 8, with dividerSize 2, gets a bar
            // from y 208 to y 210.
            top = child.getBottom() + params.bottomMargin;
            canvas.drawRect(parentLeft, top, parentRight, dividerSize + top, paint);
        }
    }

    protected void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int parentTop = parent.getPaddingTop();
        int parentBottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        int left;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement turned sideways: a child with right 300 and rightMargin 4 gets a bar
            // starting at x 304.
            left = child.getRight() + params.rightMargin;
            canvas.drawRect(left, parentTop, left + dividerSize, parentBottom, paint);
        }
    }
}
