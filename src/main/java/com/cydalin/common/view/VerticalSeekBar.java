/*
 * A SeekBar drawn and driven vertically. Measurement and size changes swap width and height so the
 * superclass lays itself out as if horizontal, and onDraw rotates the canvas by -90 degrees.
 * onTouchEvent maps the vertical touch position to progress itself, with the bottom as 0 and the
 * top as max. If the caller marks the bar as inside a scrolling container, a press only records
 * its y, and tracking starts once the finger moves past touchSlop. Otherwise tracking starts on
 * the press and the parent is asked not to intercept.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * @Description 垂直进度条
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * A horizontal SeekBar turned upright: measure specs and sizes are swapped and the canvas is
     * rotated. The one-argument constructor leaves touchSlop 0.
     */
    private int touchSlop;
    private boolean inScrollingContainer = false;
    /**
     * Added to the position-based progress only for touches between the paddings; no code in this
     * class changes it from 0.
     */
    float progressBase;
    private boolean tracking;
    private float touchStartY;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The swapped values make the superclass compute its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size pass after each progress change, with the swapped sizes, so the
        // superclass lays its drawables out again.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its result is swapped back for the real
        // layout.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // After rotating by -90 degrees, shifting by -height brings the track back into view, so
        // left-to-right drawing runs bottom-to-top.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    private void updateProgress(MotionEvent event) {
        float progress = 0.0f;
        float currentProgress;
        final int height = getHeight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int available = height - paddingTop - paddingBottom;

        int y = (int) event.getY();
        // Touches below the bottom padding give 0, and touches above the top padding give full
        // progress.
        if (y > height - paddingBottom) {
            currentProgress = 0.0f;
        } else if (y < paddingTop) {
            currentProgress = 1.0f;
        } else {
            progress = progressBase;
            // Example: height 220 with paddings of 10 gives an available height of 200; y = 60
            // gives (200 - 60 + 10) / 200 = 0.75, so progress 75 with max 100.
            currentProgress = (float) (available - y + paddingTop) / (float) available;
        }

        // The cast truncates toward zero.
        setProgress((int) (progress + currentProgress * getMax()));
    }

    void startTracking() {
        this.tracking = true;
    }

    void stopTracking() {
        this.tracking = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling container a press only records where it started, leaving the
                // parent free to scroll.
                if (isInScrollingContainer()) {
                    touchStartY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();
                    startTracking();
                    updateProgress(event);
                    disallowParentIntercept();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateProgress(event);
                } else {
                    // Despite its name, this is the vertical distance from the press.
                    final float xDiff = Math.abs(event.getY() - touchStartY);
                    if (xDiff > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startTracking();
                        updateProgress(event);
                        disallowParentIntercept();
                    }
                }
                // Runs on every move, even when no tracking has started.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                if (tracking) {
                    updateProgress(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // A tap in a scrolling container that never passed the slop still sets
                    // progress at the release position.
                    startTracking();
                    updateProgress(event);
                    stopTracking();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
        }
        // Every event is consumed while the bar is enabled; a disabled bar passes all touches on.
        return true;
    }

    private void disallowParentIntercept() {
        ViewParent p = getParent();
        if (p != null) {
            // Stops a scrolling parent from taking over the gesture once dragging has started.
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }
}
