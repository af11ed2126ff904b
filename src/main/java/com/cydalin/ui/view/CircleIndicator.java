/*
 * Draws one dot for each page of the bound ViewPager, measuring itself from the adapter's page
 * count and highlighting the page the pager reports as selected. Until setViewPager is called, or
 * while the pager has no adapter, the count is zero and the view measures to its padding alone and
 * draws nothing.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page; the dot of the current page is drawn solid, the
 * others faded.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled to pixels: at density 2 a dot is 12 px across and
        // neighbouring dots are 16 px apart.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
        paint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager.getCurrentItem();
        // Only a completed selection moves the highlight; the dots do not follow a drag between
        // pages.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // The page count may differ from the last measure, so the width has to be worked out
        // again.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots plus the gaps between them: 3 pages at density 2 give 3*12 + 2*16 = 68 px plus
        // padding. With 0 pages, max keeps the gap count at 0 rather than -1.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float total = count * 2 * radius + Math.max(0, count - 1) * gap;
        // Starts at the centre of the first dot so that the row sits centred in whatever width the
        // parent granted, even one wider than measured.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == current ? 255 : 100);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
