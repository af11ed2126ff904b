/*
 * Posts a self-repeating runnable on a main-thread Handler: each run moves one page forward,
 * wrapping with a modulo, and reposts itself interval ms later. startAutoScroll and stopAutoScroll
 * set the running flag and add or remove that runnable. Touches and window detach remove and
 * repost it without touching the flag, so scrolling resumes when the finger lifts or the view is
 * attached again. Page clicks come in from the adapter through onPageClicked.
 */
package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves to the next page every interval ms while started (after the last page it
 * goes back to the first). A touch pauses it until the finger lifts.
 */
public abstract class AutoScrollBase extends ViewPager {
    public static final long DEFAULT_INTERVAL = 4000;

    /**
     * The main looper lets the runnable call setCurrentItem, which must run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL;
    /**
     * Whether scrolling was asked for; stays true while paused by a touch or a detach.
     */
    private boolean running;
    private OnItemClickListener itemClickListener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // With zero or one page nothing moves, but the task keeps reposting. Example: count 3,
            // current 2 gives (2 + 1) % 3 = 0, back to the first page.
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollBase(Context context) {
        super(context);
    }

    public AutoScrollBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        // Used at the next post; a run already queued keeps its old delay.
        this.interval = interval;
    }

    public void startAutoScroll() {
        running = true;
        // Removing first keeps repeated starts from queuing two runnables, which would scroll
        // twice per interval.
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(next);
    }

    public boolean isAutoScrolling() {
        return running;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Called by the adapter when a page is clicked.
     */
    void onPageClicked(int index, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(index, view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (running) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Paused while the finger is down so the user's swipe is not overridden by an
                // automatic page change.
                handler.removeCallbacks(next);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(next);
                // After the touch ends the next automatic move waits a full interval.
                handler.postDelayed(next, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while off screen; running stays set so onAttachedToWindow can restart it.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startAutoScroll();
        }
    }

    /**
     * A page was clicked: its index in the adapter's items and its view.
     */
    public interface OnItemClickListener {
        void onItemClick(int index, View view);
    }
}
