package com.aspsine.swipetoloadlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pulling the layout down past its header refreshes; ending the refresh hides the header. */
@RunWith(RobolectricTestRunner.class)
public class SwipeToLoadLayoutTest {
    private SwipeToLoadLayout layout;
    private View target;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        layout = new SwipeToLoadLayout(context);
        layout.addView(new SwipeRefreshHeaderLayout(context), new ViewGroup.LayoutParams(-1, 100));
        target = new View(context);
        layout.addView(target, new ViewGroup.LayoutParams(-1, -1));
        layout.addView(new SwipeLoadMoreFooterLayout(context), new ViewGroup.LayoutParams(-1, 80));
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullPastTheHeaderRefreshesUntilSetRefreshingFalse() {
        drag(10, 500);

        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        assertEquals(100, target.getTop());

        layout.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(layout.isRefreshing());
        assertEquals(0, target.getTop());
    }

    @Test
    public void shortPullSpringsBackWithoutRefreshing() {
        drag(10, 120);

        assertEquals(0, refreshes);
        assertFalse(layout.isRefreshing());
        assertEquals(0, target.getTop());
    }

    @Test
    public void setLoadingMoreShowsTheFooterAndLoads() {
        layout.setLoadingMore(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, loads);
        assertTrue(layout.isLoadingMore());
        assertEquals(-80, target.getTop());
        layout.setRefreshing(true);
        assertEquals(0, refreshes);
    }
}
