/*
 * Adds gaps and paints divider lines for a RecyclerView using a GridLayoutManager or a
 * StaggeredGridLayoutManager. getItemOffsets reserves space around each item: the column gaps are
 * split across a row, and a bottom gap is added unless isLastInRow reports the last row. onDraw
 * then paints the same color drawable as a horizontal strip below each attached child and as a
 * vertical strip to its right. The size and color come from resources and are resolved once in the
 * constructor.
 */
package com.cydalin.ui.grid;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

/**
 * RecyclerView grid divider decoration
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single color drawable, re-bounded and redrawn for every strip in both draw passes.
     */
    private Drawable divider;

    /**
     * Pixel size used for the column gaps, the bottom offset and the width of the vertical strip.
     */
    private int dividerWidth;

    /**
     * Pixel size used only as the thickness of the horizontal strip.
     */
    private int dividerHeight;

    /**
     * Uses the same normal line dimension for both sizes, with the public line color.
     */
    public GridDividerDecoration() {
        this(R.dimen.public_line_normal, R.dimen.public_line_normal, R.color.public_color_line);
    }

    /**
     * Spreads the column gaps evenly over the items of a row and adds a bottom gap
     * to every item that is not in the last row.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the layout position rather than the adapter position, so the column follows the
        // position currently being laid out.
        int layoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        // Counts every item in the adapter, not just the attached children, so the last row is
        // found even when it is scrolled off screen.
        int itemCount = parent.getAdapter().getItemCount();
        boolean isLastInRow = isLastInRow(parent, layoutPosition, spanCount, itemCount);

        // Each item gives up this much horizontal space in total. With dividerWidth 3 and 3 spans,
        // right = 3*2/3 = 2.
        int right = dividerWidth * (spanCount - 1) / spanCount;
        // Continuing the example: column 0 gets left 0 and right 2, column 1 gets left 3-2 = 1 and
        // right 1, and column 2 gets left 6-4 = 2 and right 0. Each boundary between columns then
        // totals 3, and every item loses 2.
        int left = dividerWidth * (layoutPosition % spanCount) - (right * (layoutPosition % spanCount));

        /**
         * Add bottom line
         */
        outRect.set(left, 0, right - left, isLastInRow ? 0 : dividerWidth);
    }

    /**
     * Returns -1 when the layout manager is neither grid type.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        // 列数
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * For GridLayoutManager this is true for every position in the last row, not only the last
     * column. For a vertical staggered grid it is also true for the last row. For a horizontal
     * staggered grid it is true at each multiple of the span count.
     */
    private boolean isLastInRow(RecyclerView parent, int layoutPosition, int spanCount, int itemCount) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            // The remainder is the size of a partial last row; 0 means the last row is full.
            int lastRowItemCount = itemCount % spanCount;

            int rows = itemCount / spanCount;

            if (lastRowItemCount != 0) {
                rows += 1;
            }

            // The row index is counted from 1. With 7 items and 3 spans, rows = 2 + 1 = 3:
            // position 6 gives 6/3+1 = 3 and is true, while position 5 gives 2 and is false.
            return rows == (layoutPosition / spanCount + 1);

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {

                // Vertical staggered grid: only positions in the last row count. With 7
                // items and 3 spans the bound is 6. With 6 items the bound is 3, so the
                // last full row matches.
                if (layoutPosition >= itemCount - ((itemCount - 1) % spanCount + 1)) {
                    return true;
                }

            } else if ((layoutPosition + 1) % spanCount == 0) {
                // Horizontal staggered grid: with 3 spans, positions 2, 5, 8 and so on match.
                return true;
            }

        }
        // Any other layout manager, and positions that fail the checks above, count as not last.
        return false;
    }

    /**
     * The ids are resolved through ResourceUtils once. Later resource changes do not reach an
     * existing decoration.
     */
    public GridDividerDecoration(int dividerWidthResId, int dividerHeightResId, int dividerColorResId) {
        divider = new ColorDrawable(ResourceUtils.getColor(dividerColorResId));
        dividerWidth = ResourceUtils.getDimensionPixelSize(dividerWidthResId);
        dividerHeight = ResourceUtils.getDimensionPixelSize(dividerHeightResId);
    }

    /**
     * ItemDecoration.onDraw paints before the item views, so the children draw over any overlap
     * with the strips.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);

    }

    /**
     * Draws a strip under every attached child, including the last row, spanning the child's
     * margins.
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            int left = childView.getLeft() - params.leftMargin;
            // Extends past the right margin by dividerWidth, so it also covers the cell where it
            // meets the vertical strip to the right.
            int right = childView.getRight() + params.rightMargin + dividerWidth;
            int top = childView.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws a strip to the right of every attached child, including the last column, as tall as
     * the child plus its top and bottom margins.
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            int top = childView.getTop() - params.topMargin;
            int bottom = childView.getBottom() + params.bottomMargin;
            int left = childView.getRight() + params.rightMargin;
            int right = left + dividerWidth;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


}
