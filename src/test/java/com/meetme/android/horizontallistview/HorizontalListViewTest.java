package com.meetme.android.horizontallistview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Items stand side by side, only the visible ones are laid out; drags scroll, taps click. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
    private HorizontalListView list;
    private int clicked = -1;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        list = new HorizontalListView(context);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setText("item " + position);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked = position;
            }
        });
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 350, 80);
    }

    @Test
    public void dragScrollsAndTapClicksTheItemUnderTheFinger() {
        assertEquals(4, list.getChildCount());
        assertEquals(100, list.getChildAt(1).getLeft());

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 150, 40, 0));
        layout();
        assertEquals(-50, list.getChildAt(0).getLeft());
        assertEquals("item 1", ((TextView) list.getChildAt(0)).getText().toString());

        t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 40, 0));
        assertEquals(3, clicked);
    }

    @Test
    public void scrollStopsAtTheEnd() {
        list.setSelection(9);
        layout();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(350, last.getRight());
        assertEquals("item 9", ((TextView) last).getText().toString());
    }
}
