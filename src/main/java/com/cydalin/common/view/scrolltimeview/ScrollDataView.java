/*
 * A vertical ScrollView that works as a snapping picker: its single child container holds one
 * TextView per adapter item, each tagged with its adapter index, and the row offset rows below the
 * top is the selection. Until the first touch sets flag, each measure rebuilds the rows from the
 * adapter and scrolls to curIndex. Releasing a touch starts a handler poll that waits for the
 * scroll position to stop changing, then snaps to the nearest row and reports the selected tag to
 * the listener. In cycle mode rows are moved between the ends while scrolling, so the list wraps.
 * A custom background draws lines around the selected row and the union label.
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

public class ScrollDataView extends ScrollView {
    /**
     * Receives the selected item's adapter index each time the scroll snaps to a row.
     */
    public interface OnDataChangeListener { 
        void OnDataChange(int id);    
    }     

	private static final String TAG = "SingleItemScrollView";
	private Adapter mAdapter;
	private ViewGroup mContainer;
	private int mItemHeight;
	private int mItemCount;
	private int mPosition;// 条目的索引
	public static final int OFF_SET_DEFAULT = 1;// 偏移的item个数

	
    private int speed;    
    private OnDataChangeListener mOnDataChangeListener; 
    private int flingSpeed;    
    long lastTime;
    long lastTimeAL;    
    long lastTimeAF;    
    
    /**
     * The next initView uses curIndex, but once a touch has set flag initView no longer rebuilds,
     * so the scroll moves at once to the row holding that tag.
     */
    public void setCurIndex(int index) {
        curIndex = index;
        if (flag) {
            setCurLocation(rowOfIndex(mContainer, index));
        }
    }

    /**
     * Returns the first child whose tag equals index, or index itself when none matches; every tag
     * must be an Integer. Right after initView in cycle mode with five items the tags are
     * 4,0,1,2,3,4, so index 4 resolves to row 0.
     */
    static int rowOfIndex(ViewGroup container, int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (index == (Integer) container.getChildAt(i).getTag()) {
                return i;
            }
        }
        return index;
    }

    /**
     * Sets how many rows sit above the selected one; refreshItemView adds it to the top row, and
     * the selection borders use it on first draw.
     */
    public void setMiddle(int middle) {
        offset = middle;
    }

    boolean isCycle = true;

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public ScrollDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // to avoid showing dim edge when scroll.
        setVerticalFadingEdgeEnabled(false);
    }

    private void doOnScrollStop() {
        checkForReset();
    }

    Context mContext;
    int offset = 1;// 偏移的item个数

    /**
     * False until the first touch; while false, initView rebuilds the rows on every measure.
     */
    private boolean flag = false;

    /**
     * Clearing flag makes initView rebuild even after user interaction, so a new adapter or
     * curIndex takes effect.
     */
    public void resetView() {
        flag = false;
        initView();
    }

    private int curIndex = 0;



    /**
     * mPosition comes from refreshItemView, so a scroll change must have happened before this is
     * called.
     */
    public int getIndex() {
        TextView itemView = ((TextView) mContainer.getChildAt(mPosition));
        String strIndex = itemView.getTag().toString();
        int index = Integer.parseInt(strIndex);
        return index;
    }

    /**
     * Puts child postion in the second row by scrolling to (postion - 1) * mItemHeight, for
     * example 450 for postion 4 and mItemHeight 150. Row 0 has no row above it, so for 0 the list
     * is first rotated by one, which moves that item to row 1, and then it scrolls to the top.
     */
    private void setCurLocation(int postion) {
        if (postion < 2) {
            scrollTo(0, mItemHeight * 5);
        }
        if (postion == 0) {
            addChildToFirst();
            scrollTo(0, 0);
        } else
            scrollTo(0, (postion - 1) * mItemHeight);
    }

    /**
     * Rows are built before the superclass measures, so the container is measured with them in
     * place.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        initView();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    
    
    /**
     * 初始化数据源，以及样式等
     */
    private void initView() {
        // Once the user has touched, rows are kept, so measures during scrolling do not reset the
        // position.
        if (flag)
            return;
        mContainer = (ViewGroup) getChildAt(0);
        if (mAdapter == null)
            return;

        mItemCount = mAdapter.getCount();
        mItemHeight = ABTextUtil.dip2px(mContext, ITEMH_EIGHT_DP);
        mContainer.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addChildView(i);
        }
        scrollTo(0, 0);
        
        // Appending a copy of item 0 makes the first and last tags match, and addChildToFirst then
        // rotates the last item to the top. For five items the rows become 4,0,1,2,3,4: n+1 rows
        // with equal end tags, the layout the wrap methods keep.
        if (isCycle) {
            addChildView(0);
            addChildToFirst();
        }
        
        // In cycle mode the extra row at the top shifts every item down by one, hence curIndex +
        // 1.
        setCurLocation(isCycle ? curIndex + 1 : curIndex);
    }

    /**
     * 添加item条目
     * @param i
     */
    private void addChildView(int i) {
        // The Integer tag stores the adapter index that rowOfIndex, getIndex and the wrap methods
        // read back.
        View item = mAdapter.getView(this, i);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        item.setLayoutParams(lp);
        item.setTag(i);
        mContainer.addView(item);
    }

    /**
     * Same as addChildView(int) but inserts at child position index; the view must be a TextView
     * for the log line.
     */
    private void addChildView(int i, int index) {
        View item = mAdapter.getView(this, i);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        item.setLayoutParams(lp);
        item.setTag(i);

        Log.e(TAG, "addView top index :" + index + " text: " + ((TextView) item).getText().toString() + " tag:" + i);
        mContainer.addView(item, index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch stops initView from rebuilding. DOWN clears yStop so scroll changes are
        // handled again, and UP records the scroll y and starts the settle poll 20 ms later.
        flag = true;
        int action = ev.getAction();
        switch (action) {

        case MotionEvent.ACTION_DOWN:
            yStop = -1;
            break;
        case MotionEvent.ACTION_UP: {

            Log.d(TAG, "ACTION_UP : " + getScrollY());
            lastY = getScrollY();
            handler.sendMessageDelayed(handler.obtainMessage(1), 20);
            break;
        }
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
        // A change to the last settled position is skipped. Wrapping runs before highlighting, so
        // the highlight uses the scroll y after any row move.
        if (yStop != t) {
            Log.d(TAG, "onscroll_before_doOnBorder:" + mAdapter.getCount() + "  y: " + getScrollY() + " l:" + l + " :" + t + " :" + oldl + " :" + oldt);
            if (isCycle)
                doOnBorderListener();
            Log.d(TAG, "onscroll_after_doOnBorder:" + getScrollY());
            refreshItemView(getScrollY());
            Log.d(TAG, "onscroll_after_refreshItemView:" + getScrollY());
        }
    }

    /**
     * 索引值的变化
     */
    private synchronized void doOnBorderListener() {
        // When the viewport bottom reaches the container's end a row moves from top to bottom, and
        // at scroll 0 one moves from bottom to top, so neither end is ever reached.
        Log.d(TAG, "doOnBorder scrollY :  " + getScrollY());
        if (mContainer.getMeasuredHeight() <= getScrollY() + getHeight()) {
            addChildToLast();

        } else if (getScrollY() == 0) {
            addChildToFirst();
        }
    }

    /**
     * The tag of row 1 follows the last row's tag, so appending it and dropping row 0 continues
     * the sequence: 4,0,1,2,3,4 becomes 0,1,2,3,4,0. Scrolling up one row height keeps the visible
     * rows in place.
     */
    private void addChildToLast() {
        // 移除顶部的item并将它添加到底部
        int pos = (Integer) mContainer.getChildAt(1).getTag();
        addChildView(pos);
        mContainer.removeViewAt(0);
        scrollTo(0, getScrollY() - mItemHeight);
        Log.e(TAG, "addChildToLast: " + pos);
    }

    /**
     * Row mItemCount - 1 is the second-to-last of the n+1 rows, so its tag comes just before the
     * first row's. It is inserted on top, the scroll moves down one row so the view holds still,
     * and the last row is dropped: 0,1,2,3,4,0 becomes 4,0,1,2,3,4.
     */
    protected void addChildToFirst() {
        Log.e(TAG, "before addChildToFirst  curY:" + getScrollY());
        int pos = (Integer) mContainer.getChildAt(mItemCount - 1).getTag();
        addChildView(pos, 0);
        scrollTo(0, getScrollY() + mItemHeight);
        mContainer.removeViewAt(mContainer.getChildCount() - 1);
        Log.e(TAG, "addChildToFirst: " + pos + " curY:" + getScrollY());
    }	

    /**
     * Snaps to the nearest row boundary, rounding a remainder of up to half a row down and a
     * larger one up. With mItemHeight 150, y 370 goes to 300 and y 390 goes to 450.
     */
    private void checkForReset() {
        int y = getScrollY();
        int val = y % mItemHeight;
        Log.e(TAG, "checkForReset_before  getScrollY: " + getScrollY());
        if (val <= mItemHeight / 2) {
            scrollTo(0, y - val);
            Log.e(TAG, "checkForReset << y(getScrollY): " + (y - val));

        } else {
            scrollTo(0, y - val + mItemHeight);
            Log.e(TAG, "checkForReset >> y(getScrollY): " + (y - val + mItemHeight));
        }
        // The snap scroll calls onScrollChanged, which updates mPosition before getIndex reads it;
        // setOnDataChangeListener must have been called before the first scroll settles.
        mOnDataChangeListener.OnDataChange(getIndex());
        Log.e(TAG, "checkForReset_after y(getScrollY): " + getScrollY() + "  position:" + mPosition);
    }

    // 获取状态栏高度
    public int getStatusHeight(Context context) {

        // Looks up the status bar height resource id by reflection on the platform's internal
        // dimen class and resolves it to pixels; if any step throws, it returns -1.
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
     * The adapter takes effect at the next initView, so after the first touch resetView is needed.
     */
    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
        union = "";
    }

    public void setOnDataChangeListener(OnDataChangeListener onOnDataChangeListener) {
        this.mOnDataChangeListener = onOnDataChangeListener;
    }

    /**
     * Scroll y at the previous poll; polling stops when two reads match.
     */
    private int lastY=0;
    // 滚动停止检测：滚动位置不再变化时对齐到条目
    Handler handler = new Handler() {
        // An unchanged scroll since the last check means the motion has ended: yStop records the
        // position and the view snaps. Otherwise it checks again in 25 ms.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (lastY == getScrollY()) {
                Log.d(TAG, "handler_doOnScrollStop getScrollY:" + getScrollY());
                yStop = getScrollY();
                doOnScrollStop();
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(1), 25);
                lastY = getScrollY();
                Log.d(TAG, "handler_lastY = getScrollY lastY:" + lastY);
            }
        }
    };

    int yCordinate;

    /**
     * Label drawn in the selected band by the background.
     */
    private String union = "";

	/**
	 * -1 means no settled position; the poll sets it, touch down clears it, and onScrollChanged
	 * compares against it.
	 */
	private int yStop = -1;

	private final String COLOR_LINE = "#DDDDDD";
	private final String COLOR_TEXT_S = "#888888";
	private final String COLOR_TEXT_L = "#CCCCCC";
	private final int ITEMH_EIGHT_DP = 50;

    /**
     * Picks the child nearest the selection band as y / mItemHeight + offset, adding one when more
     * than half a row has scrolled past. With mItemHeight 150 and offset 1, y 320 gives row 3 and
     * y 400 gives row 4.
     */
    private synchronized void refreshItemView(int y) {
        int position = y / mItemHeight + offset;// y/mItemHeight + offset
        int remainder = y % mItemHeight;
        int divided = y / mItemHeight;
        if (remainder == 0) {
            position = divided + offset;
        } else {
            if (remainder > mItemHeight / 2) {
                position = divided + offset + 1;
            }
        }
        mPosition = position;
        int childSize = mContainer.getChildCount();
        // The chosen row gets the larger style and all others the smaller one; every child must be
        // a TextView.
        for (int i = 0; i < childSize; i++) {
            TextView itemView = ((TextView) mContainer.getChildAt(i));
            if (itemView == null) {
                return;
            }
            if (position == i) {
                Log.d("SingleItemScrollView", "current tag: " + itemView.getTag().toString() + " text: " + itemView.getText().toString());
                itemView.setTextSize(22);
                itemView.setTextColor(Color.parseColor(COLOR_TEXT_L));
            } else {
                itemView.setTextSize(16);
                itemView.setTextColor(Color.parseColor(COLOR_TEXT_S));
            }
        }

    }

    Paint paint;
    Paint paintText;
    int viewWidth;
    int textOffset;
    int[] selectedAreaBorder;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        // Keeps the width used for the lines and label position, then installs the custom
        // background again.
        viewWidth = w;
        setBackgroundDrawable(null);
    }

    /**
     * The given drawable is ignored; the installed drawable always draws the selection lines and
     * label, and the width falls back to 200 dp before the first size change.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (viewWidth == 0) {
            viewWidth = ABTextUtil.dip2px(mContext, 200);
            Log.d(TAG, "viewWidth: " + viewWidth);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor(COLOR_LINE));
            paint.setStrokeWidth(1);

            paintText = new Paint();
            paintText.setColor(Color.parseColor(COLOR_TEXT_L));
            paintText.setTextSize(ABTextUtil.dip2px(mContext, 20));
            paintText.setTextAlign(Paint.Align.CENTER);

            paintText.getFontMetricsInt();

            // Half the font's bottom extent is subtracted from yCordinate when drawing, which
            // raises the label's baseline.
            textOffset = paintText.getFontMetricsInt().bottom / 2;

        }
        Drawable background1 = new Drawable() {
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
                // The label is centred at seven ninths of the width.
                canvas.drawText(union, viewWidth * 7 / 9, yCordinate - textOffset, paintText);
            }

        };
        super.setBackgroundDrawable(background1);
    }

    // 选中区域的上下边界
    private int[] obtainSelectedAreaBorder() {
        // Computed on first draw and cached, so offset and mItemHeight must be settled by then.
        // The borders are the top and bottom of row offset, for example 150 and 300 for
        // mItemHeight 150 and offset 1, and yCordinate is the band's middle, 225, plus half of 20
        // dp.
        if (selectedAreaBorder == null) {
            selectedAreaBorder = new int[2];
            selectedAreaBorder[0] = mItemHeight * offset;
            selectedAreaBorder[1] = mItemHeight * (offset + 1);
            // dip2px can be optimized
            yCordinate = (int) (mItemHeight * (offset + 0.5f)) + ABTextUtil.dip2px(mContext, 20) / 2;
        }
        return selectedAreaBorder;
    }
}
