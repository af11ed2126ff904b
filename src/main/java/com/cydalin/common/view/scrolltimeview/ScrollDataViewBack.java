/*
 * Wheel-style picker built on a ScrollView whose single child container holds one fixed-height row
 * per adapter item plus a copy of the first, so the rows can be rotated as a ring. Measuring fills
 * the container from the adapter and scrolls to the stored index. While cycling is on, a scroll
 * change that reaches the top or bottom edge moves one row to the other end and shifts the scroll
 * by one row height. Each scroll change restyles the row in the selected slot. After a finger
 * lift, a handler polls until scrolling settles, snaps to the nearest row and reports that row's
 * adapter index to the listener, while a custom background draws lines around the selected slot.
 */
package com.cydalin.common.view.scrolltimeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 单项循环滚动的ScrollView
 */
public class ScrollDataViewBack extends ScrollView {
    public static final int OFF_SET_DEFAULT = 1;
    /**
     * Row number, counted from the top of the visible area, that acts as the selected slot;
     * refreshItemView and the background lines both use it.
     */
    int offset = OFF_SET_DEFAULT;

    private static final String TAG = "SingleItemScrollView";
    private ViewGroup mContainer;
    private int mItemHeight;
    private int mItemCount;
    private int mPosition;
    private Adapter mAdapter;
    private OnDataChangeListener mOnDataChangeListener;
    Context mContext;
    /**
     * Stays false until the first touch; while false, every onMeasure rebuilds the rows and
     * setCurIndex only records the index for that rebuild.
     */
    private boolean flag = false;
    private int flingSpeed;
    long lastTime;
    long lastTimeAL;
    long lastTimeAF;
    private int speed;
    private int curIndex = 0;
    int viewWidth;
    Paint paint;
    Paint paintText;
    int textOffset;
    int[] selectedAreaBorder;
    /**
     * Label drawn by the background beside the selected slot; setAdapter clears it.
     */
    private String union = "";
    int yCordinate;

    private final String COLOR_LINE = "#DDDDDD";
    private final String COLOR_TEXT_S = "#888888";
    private final String COLOR_TEXT_L = "#CCCCCC";

    private final int ITEMH_EIGHT_DP = 50;
    boolean isCycle = true;

    /**
     * 监听手指是否离开屏幕
     */
    private int lastY = 0;
    /**
     * Offset at which the last stop was detected; onScrollChanged ignores a change to exactly this
     * offset, and ACTION_DOWN resets it to -1 so no normal non-negative offset matches.
     */
    private int yStop = -1;
    /**
     * Polls the offset after a finger lift: equal to the previous poll means scrolling has
     * settled, otherwise it records the new value and checks again 25 ms later.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (lastY == getScrollY()) {// 手指离开屏幕且滚动停止
                Log.d(TAG, "handler_doOnScrollStop getScrollY:" + getScrollY());
                ScrollDataViewBack.this.yStop = getScrollY();
                doOnScrollStop();
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(1), 25);
                lastY = getScrollY();// 记录当滚动停止时的getScrollY
                Log.d(TAG, "handler_lastY = getScrollY lastY:" + lastY);
            }
        }
    };

    public ScrollDataViewBack(Context context) {
        super(context);
        mContext = context;
    }

    public ScrollDataViewBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        this.setVerticalFadingEdgeEnabled(false);
    }

    private void doOnScrollStop() {
        checkForReset();
    }

    public void setCurIndex(int index) {
        curIndex = index;
        // Before the first touch initView applies curIndex itself on the next measure.
        if (flag) {
            setCurLocation(index);
        }
    }

    public void setMiddle(int middle) {
        offset = middle;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void resetView() {
        flag = false;
        initView();
    }

    /**
     * Reads the adapter index from the tag of the row at mPosition, which refreshItemView last
     * set; the tag is the Integer written by addChildView.
     */
    public int getIndex() {
        TextView itemView = (TextView) mContainer.getChildAt(mPosition);

        // 获取当前View的index
        String strIndex = itemView.getTag().toString();
        int index = Integer.parseInt(strIndex);
        return index;
    }

    /**
     * Places row postion in the second visible row by scrolling (index minus one) row heights,
     * e.g. index 3 with 150 px rows scrolls to 300. Index 0 has no row above it, so the ring is
     * rotated once with addChildToFirst, putting the last item on top, and the view scrolls to 0.
     */
    private void setCurLocation(int postion) {
        // 重置 未滑动前容器的view
        if (postion < 2) {
            // For indices below 2 the view first scrolls five rows down, away from the top edge,
            // before the final scroll.
            scrollTo(0, mItemHeight * 5);
        }

        if (postion == 0) {
            addChildToFirst();
            scrollTo(0, 0);
        } else {
            scrollTo(0, (postion - 1) * mItemHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 第一次计算
        initView();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rebuilds only while flag is false and an adapter is set: rows 0..count-1, then a second copy
     * of row 0, giving count+1 children whose first and last tags match, e.g. [0,1,2,3,4,0] for 5
     * items; addChildToFirst and addChildToLast depend on this layout.
     */
    private void initView() {
        if (!flag) {
            mContainer = (ViewGroup) getChildAt(0);
            if (mAdapter != null) {
                mItemCount = mAdapter.getCount();
                mItemHeight = ABTextUtil.dip2px(mContext, ITEMH_EIGHT_DP);
                mContainer.removeAllViews();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    addChildView(i);
                }
                scrollTo(0, 0);
                addChildView(0);
                // 重置 未滑动前容器的view
                setCurLocation(curIndex);
            }
        }
    }

    /**
     * Appends a row for adapter item i with height mItemHeight and the item index as tag; the
     * adapter view must be a TextView, since this log line and refreshItemView cast it.
     */
    private void addChildView(int i) {
        View item = mAdapter.getView(this, i);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        item.setLayoutParams(lp);
        item.setTag(Integer.valueOf(i));
        Log.e(TAG, "addView  bottom : text: " + ((TextView) item).getText().toString() + " tag:" + i);
        mContainer.addView(item);// index=-1

    }

    /**
     * Same as the one-argument version but inserts the row at the given child index.
     */
    private void addChildView(int i, int index) {
        View item = mAdapter.getView(this, i);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        item.setLayoutParams(lp);
        item.setTag(Integer.valueOf(i));
        Log.e(TAG, "addView top index :" + index + " text: " + ((TextView) item).getText().toString() + " tag:" + i);
        mContainer.addView(item, index);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch ends the initial phase, so later measures no longer rebuild the rows.
        flag = true;
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            yStop = -1;
            break;
        case MotionEvent.ACTION_UP:
            Log.d(TAG, "ACTION_UP : " + getScrollY());
            lastY = getScrollY();// 获取ScrollView的滑动距离
            // Starts the stop poll 20 ms after the lift, with lastY holding the offset at lift
            // time.
            handler.sendMessageDelayed(handler.obtainMessage(1), 20);

            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (yStop != t) {
            Log.d(TAG, "onscroll_before_doOnBorder:" + mAdapter.getCount() + "  y: " + getScrollY() + " l:" + l + " :" + t + " :" + oldl + " :" + oldt);
            // 循环状态
            if (isCycle) {
                doOnBorderListener();
            }

            Log.d(TAG, "onscroll_after_doOnBorder:" + getScrollY());
            refreshItemView(getScrollY());
            Log.d(TAG, "onscroll_after_refreshItemView:" + getScrollY());
        }
    }

    /**
     * When the viewport bottom reaches the container bottom a row moves from top to bottom; when
     * the offset is exactly 0 a row moves from bottom to top. Each move shifts the scroll by one
     * row so the shown rows stay in place.
     */
    private synchronized void doOnBorderListener() {
        Log.d(TAG, "doOnBorder scrollY :  " + getScrollY());

        if (mContainer.getMeasuredHeight() <= getScrollY() + getHeight()) {
            // 向上滚动
            addChildToLast();

        } else if (getScrollY() == 0) {
            // 向下滚动
            addChildToFirst();
        }

    }

    /**
     * Copies the tag of child 1 to a new last row, drops child 0 and scrolls up one row:
     * [0,1,2,3,4,0] becomes [1,2,3,4,0,1], keeping count+1 children with matching ends.
     */
    private void addChildToLast() {
        int pos = (Integer) mContainer.getChildAt(1).getTag();
        addChildView(pos);
        mContainer.removeViewAt(0);
        scrollTo(0, getScrollY() - mItemHeight);
        Log.e(TAG, "addChildToLast: " + pos);
    }

    /**
     * Copies the tag of child mItemCount-1, the row before the duplicate at the end, to a new
     * first row, then drops the last child: [0,1,2,3,4,0] becomes [4,0,1,2,3,4].
     */
    protected void addChildToFirst() {
        Log.e(TAG, "before addChildToFirst  curY:" + getScrollY());
        int pos = (Integer) mContainer.getChildAt(mItemCount - 1).getTag();
        addChildView(pos, 0);
        // The insert pushed every row down one height, so scrolling down by the same amount keeps
        // the shown content where it was.
        scrollTo(0, getScrollY() + mItemHeight);
        mContainer.removeViewAt(mContainer.getChildCount() - 1);
        Log.e(TAG, "addChildToFirst: " + pos + " curY:" + getScrollY());
    }

    /**
     * Snaps to the nearest whole row: a remainder up to half a row rounds down, a larger one
     * rounds up, so with 150 px rows 470 becomes 450 and 540 becomes 600. When the offset changes,
     * the snap triggers onScrollChanged, which updates mPosition before getIndex reads it; a
     * listener must be set.
     */
    private void checkForReset() {
        int y = getScrollY();
        // 求余，计算出滚动了多少的小数部分
        int val = y % mItemHeight;
        Log.e(TAG, "checkForReset_before  getScrollY: " + getScrollY());

        if (val <= (mItemHeight / 2)) {
            y -= val;
            scrollTo(0, y);
            Log.e(TAG, "checkForReset << y(getScrollY): " + y);
        } else {
            y = y - val + mItemHeight;
            scrollTo(0, y);
            Log.e(TAG, "checkForReset >> y(getScrollY): " + y);
        }
        mOnDataChangeListener.OnDataChange(getIndex());

        Log.e(TAG, "checkForReset_after y(getScrollY): " + getScrollY() + "  position:" + mPosition);
    }

    /**
     * Looks up the status bar height through reflection on the platform's internal dimen class,
     * returning -1 if any step throws.
     */
    public int getStatusHeight(Context context) {

        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * Takes effect at the next initView, i.e. a measure before the first touch or after resetView.
     */
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        union = "";
    }

    public void setOnDataChangeListener(OnDataChangeListener onOnDataChangeListener) {
        mOnDataChangeListener = onOnDataChangeListener;
    }

    /**
     * 计算到中间的位置由下移一个item
     */
    private synchronized void refreshItemView(int y) {
        // Picks the child in the selected slot: whole rows scrolled plus offset, plus one more
        // once over half a row is passed. With 150 px rows and offset 1, y=200 gives 2 and y=240
        // gives 3. That child gets 22sp in the light colour, all others 16sp.
        int position = y / mItemHeight + offset;
        int remainder = y % mItemHeight;
        int divided = y / mItemHeight;

        if (remainder == 0) {
            position = divided + offset;
        } else {
            if (remainder > mItemHeight / 2) {
                position = offset + divided + 1;
            }
        }

        mPosition = position;
        int childSize = mContainer.getChildCount();
        for (int i = 0; i < childSize; ++i) {
            TextView itemView = (TextView) mContainer.getChildAt(i);
            if (itemView == null) {
                return;
            }
            if (position == i) {
                Log.d(TAG, "current tag: " + itemView.getTag().toString() + " text: " + itemView.getText().toString());
                // 当前选中的文字22sp
                itemView.setTextSize(22);
                itemView.setTextColor(Color.parseColor(COLOR_TEXT_L));

            } else {
                itemView.setTextSize(16);
                itemView.setTextColor(Color.parseColor(COLOR_TEXT_S));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        viewWidth = w;
        // Reinstalls the background now that the real width is known; the override below ignores
        // the argument.
        setBackgroundDrawable(null);
    }

    /**
     * 重写实现自定义背景
     * 
     * @see android.view.View#setBackgroundDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Before the first size change the width falls back to 200dp.
        if (viewWidth == 0) {
            viewWidth = ABTextUtil.dip2px(mContext, 200);
            Log.d(TAG, "viewWidth: " + viewWidth);
        }

        // Paints are created once; textOffset, half the font's bottom metric, lifts the label's
        // baseline slightly.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor(COLOR_LINE));
            paint.setStrokeWidth(1);

            paintText = new Paint();
            paintText.setColor(Color.parseColor(COLOR_TEXT_L));
            paintText.setTextSize(ABTextUtil.dip2px(mContext, 20));
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.getFontMetricsInt();
            textOffset = paintText.getFontMetricsInt().bottom / 2;
        }

        Drawable backgroundDrawable = new Drawable() {
            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void draw(Canvas canvas) {
                canvas.drawLine(0, obtainSelectedAreaBorder()[0], viewWidth, obtainSelectedAreaBorder()[0], paint);
                canvas.drawLine(0, obtainSelectedAreaBorder()[1], viewWidth, obtainSelectedAreaBorder()[1], paint);

                // The label sits at seven ninths of the width, on the baseline computed by
                // obtainSelectedAreaBorder.
                canvas.drawText(union, viewWidth * 7 / 9, yCordinate - textOffset, paintText);

            }
        };

        super.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Computed on the first draw and cached: lines at the top and bottom of row offset, and a
     * baseline at the slot centre plus half of 20dp. With 150 px rows and offset 1 the lines are
     * at 150 and 300.
     */
    private int[] obtainSelectedAreaBorder() {
        if (null == selectedAreaBorder) {
            selectedAreaBorder = new int[2];
            selectedAreaBorder[0] = mItemHeight * offset;
            selectedAreaBorder[1] = mItemHeight * (offset + 1);
            yCordinate = (int) (mItemHeight * (0.5f + offset)) + ABTextUtil.dip2px(mContext, 20) / 2;
        }
        return selectedAreaBorder;
    }

    /**
     * Receives the adapter index of the snapped row each time scrolling settles.
     */
    public interface OnDataChangeListener {
        public void OnDataChange(int index);
    }
}
