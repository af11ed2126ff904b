package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pulling the list down at its top refreshes it; pulling up needs Mode.BOTH. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView list;
    private int downRefreshes;
    private int upRefreshes;

    @Before
    public void setUp() {
        list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                downRefreshes++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upRefreshes++;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY > fromY ? 30 : -30), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullDownRefreshesUntilComplete() {
        int headerHeight = -list.getPaddingTop();
        assertTrue(headerHeight > 0);
        assertEquals(800, list.getRefreshableView().getHeight());

        drag(10, 700);

        assertEquals(1, downRefreshes);
        assertTrue(list.isRefreshing());
        assertEquals(-headerHeight, list.getScrollY());

        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(list.isRefreshing());
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void pullUpRefreshesOnlyInModeBoth() {
        drag(700, 10);
        assertEquals(0, upRefreshes);
        assertFalse(list.isRefreshing());

        list.setMode(PullToRefreshBase.Mode.BOTH);
        drag(700, 10);
        assertEquals(1, upRefreshes);
        assertEquals(0, downRefreshes);
    }

    @Test
    public void setRefreshingShowsTheRefreshingLabelAndCallsTheListener() {
        list.getLoadingLayoutProxy(true, false).setRefreshingLabel("Loading");

        list.setRefreshing();

        assertEquals(1, downRefreshes);
        assertTrue(list.isRefreshing());
        LoadingLayout header = (LoadingLayout) list.getChildAt(0);
        assertEquals("Loading", header.getLabel().toString());
    }
}
