/*
 * Stand-in for the HorizontalListView widget (com.meetme.android.horizontallistview, not served
 * by Maven Central). An AdapterView that lays its adapter's items out side by side, scrolls and
 * flings horizontally, recycles item views per view type and reports taps on an item to the
 * OnItemClickListener.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /** Left edge of item i at itemLefts[i]; itemLefts[count] is the total width. */
    private int[] itemLefts;
    private boolean dataChanged = true;
    private int currentX;
    private final List<Integer> childPositions = new ArrayList<Integer>();
    private final SparseArray<LinkedList<View>> recycled = new SparseArray<LinkedList<View>>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            currentX = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                currentX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX(), 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        int position = childPositions.get(i);
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        recycled.clear();
        removeAllViewsInLayout();
        childPositions.clear();
        currentX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position starts at the left edge. */
    @Override
    public void setSelection(int position) {
        if (itemLefts != null && position >= 0 && position < itemLefts.length - 1) {
            scroller.forceFinished(true);
            currentX = itemLefts[position];
            requestLayout();
        }
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxX() {
        return itemLefts == null ? 0 : Math.max(0, itemLefts[itemLefts.length - 1] - contentWidth());
    }

    private View obtainView(int position) {
        LinkedList<View> queue = recycled.get(adapter.getItemViewType(position));
        View child = adapter.getView(position, queue == null ? null : queue.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, -1, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, height),
                        params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void recycleChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            int type = adapter.getItemViewType(childPositions.get(i));
            LinkedList<View> queue = recycled.get(type);
            if (queue == null) {
                queue = new LinkedList<View>();
                recycled.put(type, queue);
            }
            queue.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        childPositions.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (!childPositions.isEmpty() && childPositions.get(childPositions.size() - 1) >= adapter.getCount()) {
            removeAllViewsInLayout();
            childPositions.clear();
        }
        recycleChildren();
        int count = adapter.getCount();
        if (dataChanged || changed || itemLefts == null || itemLefts.length != count + 1) {
            // Each item is measured once per data change to know where every item starts.
            itemLefts = new int[count + 1];
            for (int i = 0; i < count; i++) {
                childPositions.add(i);
                View child = obtainView(i);
                itemLefts[i + 1] = itemLefts[i] + child.getMeasuredWidth();
                recycleChildren();
            }
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            currentX = scroller.getCurrX();
        }
        if (currentX <= 0 || currentX >= maxX()) {
            currentX = Math.max(0, Math.min(currentX, maxX()));
            scroller.forceFinished(true);
        }
        int width = contentWidth();
        for (int i = 0; i < count; i++) {
            if (itemLefts[i + 1] > currentX && itemLefts[i] < currentX + width) {
                childPositions.add(i);
                View child = obtainView(i);
                int childLeft = getPaddingLeft() + itemLefts[i] - currentX;
                child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (!scroller.isFinished()) {
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /** Every touch goes to the gesture detector, whichever view ends up handling it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** A horizontal drag is taken from the items. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(ev.getX() - downX) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
