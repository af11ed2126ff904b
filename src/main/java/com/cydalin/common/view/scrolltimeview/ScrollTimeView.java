/*
 * Drives an endless vertical wheel of number rows: the adapter fills the child container, and rows
 * are moved from one end to the other whenever the scroll reaches the top or bottom border. After
 * a finger lift, a handler polls until scrolling stops and then snaps to the nearest row. Every
 * scroll change re-styles the row inside the fixed selection band and reports its number to the
 * listener. The background drawable draws that band and the unit label. Before the first touch,
 * each measure pass rebuilds the rows and scrolls to the stored time.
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

public class ScrollTimeView extends ScrollView {
    public static final int OFF_SET_DEFAULT = 1;
    private static final String TAG = "SingleItemScrollView";
    /**
     * Becomes true on the first touch; from then on, onMeasure stops rebuilding the rows and
     * setTime scrolls directly.
     */
    private boolean flag;
    private int flingSpeed;
    long lastTimeAF;
    long lastTime;
    long lastTimeAL;
    private int speed;

    private int mItemHeight, mItemCount;
    private ViewGroup mContainer;
    private Adapter mAdapter;
    private OnTimeChangeListener mOnTimeChangeListener;
    /**
     * Index of the visible row that forms the selection band, with row 0 at the top. Both
     * refreshItemView and obtainSelectedAreaBorder rely on it.
     */
    int offset = OFF_SET_DEFAULT;
    private int curTime = 0;
    
    private String union = "";

    Context mContext;

    public interface OnTimeChangeListener {
        public void OnTimeChange(int time);
    }

    public static abstract class Adapter {
        public abstract View getView(ScrollTimeView parent, int pos);

        public abstract int getCount();
    }

    public ScrollTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        this.setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Scroll position at which scrolling last stopped. onScrollChanged ignores this exact y, and
     * ACTION_DOWN clears it to -1.
     */
    private int yStop = -1;

    // Polls the scroll position until it stops changing, then snaps to the nearest item
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (lastY == getScrollY()) {
                Log.d(TAG, "handler_doOnScrollStop getScrollY:" + getScrollY());

                // Recorded before snapping, so a scroll event that reports this same y skips the
                // border and refresh work.
                yStop = getScrollY();
                doOnScrollStop();
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(1), 25);
                lastY = getScrollY();
                Log.d(TAG, "handler_lastY = getScrollY lastY:" + lastY);
            }
        }

    };

    private void doOnScrollStop() {
        checkForReset();
    }

    /**
     * Before the first touch, this only stores the value, and the next onMeasure applies it
     * through setCurLocation.
     */
    public void setTime(int time) {
        curTime = time;
        if(flag){
        	setCurLocation(ScrollDataView.rowOfIndex(mContainer, time));
        }
    }

    /**
     * 设置当前显示的位置
     * 
     * @param postion
     */
    private void setCurLocation(int postion) {
        if(postion < 2){
            scrollTo(0, mItemHeight * OFF_SET_DEFAULT * 5);
        }
    	if (postion == 0) {
            addChildToFirst();
            scrollTo(0, 0);
        } else {
            // Puts row postion-1 at the top so that row postion sits in the band at offset 1. For
            // example, with 180px rows, postion 8 gives scrollY 1260.
            scrollTo(0, mItemHeight * (postion - 1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every measure until the first touch, so each pass discards and re-inflates all
        // rows.
        if (!flag) {
        	mContainer = (ViewGroup) getChildAt(0);
            if (mAdapter != null) {
                // first scan the adapter
                mItemCount = mAdapter.getCount();
                
                mItemHeight = ABTextUtil.dip2px(mContext, 60);
                mContainer.removeAllViews();

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    addChildView(i);
                }
                // Adds a duplicate of the first value at the end, giving mItemCount+1 children.
                // The first and last children hold the same value, and addChildToFirst and
                // addChildToLast both keep it that way.
                addChildView(0);
                setCurLocation(curTime);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void addChildView(int i) {
        View item = mAdapter.getView(this, i);
        // Both overloads cast the item to TextView for logging, so adapter views must be
        // TextViews.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mItemHeight);
        item.setLayoutParams(lp);
        item.setTag(i);
        Log.e(TAG, "addView  bottom : text: " + ((TextView) item).getText().toString() + " tag:" + i);
        mContainer.addView(item);
    }

    private void addChildView(int i, int index) {
        View item = mAdapter.getView(this, i);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mItemHeight);
        item.setLayoutParams(lp);
        item.setTag(i);
        Log.e(TAG, "addView top index :" + index + " text: " + ((TextView) item).getText().toString() + " tag:" + i);
        mContainer.addView(item, index);
    }

    private int lastY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flag = true;

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
            	yStop = -1;
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP : " + getScrollY());
                lastY = getScrollY();
                // Starts the stop-polling loop 20ms after the lift. The handler keeps re-posting
                // every 25ms while the fling still moves the view.
                handler.sendMessageDelayed(handler.obtainMessage(1), 20);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (yStop != t) {
            Log.d(TAG, "onscroll_before_doOnBorder:" + getScrollY() + " l:" + l + " :" + t + " :" + oldl + " :" + oldt);
            doOnBorderListener();
            Log.d(TAG, "onscroll_after_doOnBorder:" + getScrollY());
            refreshItemView(getScrollY());
            Log.d(TAG, "onscroll_after_refreshItemView:" + getScrollY());
        }
    }

    private synchronized void doOnBorderListener() {
        Log.d(TAG, "doOnBorder scrollY :  " + getScrollY());
        // At the bottom border, the first row is recycled to the end; at y 0, the last row is
        // recycled to the front. Either way the wheel never runs out of rows.
        if (mContainer.getMeasuredHeight() <= getScrollY() + getHeight()){
        	addChildToLast();
        }else if (getScrollY() == 0) {
        	addChildToFirst();
        }

    }

    private void addChildToLast() {
        // Because the last child repeats the first, child 1 holds the value that follows the last
        // row. The list is rotated by appending that value and dropping child 0. The scroll then
        // moves back one row to compensate for the removal.
        int pos = (Integer) mContainer.getChildAt(1).getTag();
        addChildView(pos);
        mContainer.removeViewAt(0);
        scrollTo(0, getScrollY() - mItemHeight);
        Log.e(TAG, "addChildToLast: " + pos);
    }

    protected void addChildToFirst() {
        Log.e(TAG, "before addChildToFirst  curY:" + getScrollY());
        // Child mItemCount-1 is the second-to-last child. Since the last child repeats the first,
        // it holds the value that precedes the first row, so it goes in at index 0 and the
        // duplicate at the end is removed.
        int pos = (Integer) mContainer.getChildAt(mItemCount - 1).getTag();
        addChildView(pos, 0);
        scrollTo(0, getScrollY() + mItemHeight);// 还是表现不变，没有移动
        mContainer.removeViewAt(mContainer.getChildCount() - 1);
        Log.e(TAG, "addChildToFirst: " + pos + " curY:" + getScrollY());
    }

    private void checkForReset() {
        int y = getScrollY();

        // Rounds to the nearest row boundary, and an exact half rounds down. With 180px rows, y
        // 500 leaves 140 and snaps to 540, while y 400 leaves 40 and snaps to 360.
        int val = y % mItemHeight;
        Log.e(TAG, "checkForReset_before  getScrollY: " + getScrollY());
        if (val <= mItemHeight / 2) {
            scrollTo(0, y - val);
            Log.e(TAG, "checkForReset << y(getScrollY): " + (y - val));
        } else {
            scrollTo(0, y - val + mItemHeight);
            Log.e(TAG, "checkForReset >> y(getScrollY): " + (y - val + mItemHeight));
        }
        Log.e(TAG, "checkForReset_after y(getScrollY): " + getScrollY());
    }

    public int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            // Reads the hidden status_bar_height dimension id by reflection and converts it to
            // pixels. Any failure leaves the result at -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public void setAdapter(Adapter mAdapter) {
        this.mAdapter = mAdapter;
        
        // The cast means any adapter other than TimeAdapter throws here. The adapter type picks
        // the hour or minute unit label that the background draws.
        if(((TimeAdapter)mAdapter).isHour()){
			union = "时";
		}else{
			union = "分";
		}
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.mOnTimeChangeListener = onTimeChangeListener;
    }

    private synchronized void refreshItemView(int y) {
        // Picks the child index whose row covers most of the band: the top row, rounded to the
        // nearest, plus offset. With 180px rows and y 500, divided is 2 and remainder 140 exceeds
        // 90, so child 4 is selected.
        int position = y / mItemHeight + offset;
        int remainder = y % mItemHeight;
        int divided = y / mItemHeight;
        if (remainder == 0) {
            position = divided + offset;
        } else {
            if (remainder > mItemHeight / 2) {
                position = divided + offset + 1;
            }
        }
        int childSize = mContainer.getChildCount();
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView) mContainer.getChildAt(i);
            if (itemView == null) {
                return;
            }
            if (position == i) {
                itemView.setTextSize(28);
                itemView.setTextColor(Color.parseColor(COLOR_TEXT_L));
                // Fires on every scroll change, not only when scrolling stops. The row text must
                // parse as an int.
                if (mOnTimeChangeListener != null) {
                    mOnTimeChangeListener.OnTimeChange(Integer.parseInt(itemView.getText().toString()));
                }
            } else {
                itemView.setTextSize(20);
                itemView.setTextColor(Color.parseColor(COLOR_TEXT_S));
            }
        }
    }
    private static final String COLOR_LINE = "#DDDDDD";
    private static final String COLOR_TEXT_S = "#AAAAAA";
    private static final String COLOR_TEXT_L = "#666666";
    int viewWidth;
    Paint paint;
    Paint paintText;
    int textOffset;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        viewWidth = w;
        
        
        // Reinstalls the background so it picks up the new width. The override ignores its
        // argument.
        setBackgroundDrawable(null); 
    }
    
    @Override
    public void setBackgroundDrawable(Drawable background ) {
    	// Falls back to a 200dp width when a background is built before any size is known.
    	if(viewWidth==0){
    		viewWidth = ABTextUtil.dip2px(mContext, 200);
    		Log.d(TAG, "viewWidth: " + viewWidth);
    	}
    	// Paints are created once and reused by every later background rebuild.
    	if(paint == null){
    		paint = new Paint();   
            paint.setColor(Color.parseColor(COLOR_LINE));
            
            paint.setStrokeWidth(ABTextUtil.dip2px(mContext, 1));  
            
            
            paintText = new Paint();   
            paintText.setColor(Color.parseColor(COLOR_TEXT_L));
            
            paintText.setTextSize(ABTextUtil.dip2px(mContext, 20));  
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.getFontMetricsInt();
            
            // Half the font's bottom metric; subtracting it from yCordinate moves the label's
            // baseline up.
            textOffset = paintText.getFontMetricsInt().bottom/2;
    	}
    	
    	
    	// Draws the two selection lines and the unit label
    	Drawable back = new Drawable() {
			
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
				// The two lines mark the top and bottom edges of the selection band. The label is
				// centred at 7/9 of the width.
				canvas.drawLine(0, obtainSelectedAreaBorder()[0], viewWidth, obtainSelectedAreaBorder()[0], paint);
		        canvas.drawLine(0, obtainSelectedAreaBorder()[1], viewWidth, obtainSelectedAreaBorder()[1], paint);
		        
		        canvas.drawText(union, viewWidth*7/9, yCordinate - textOffset, paintText);
			}
		};
		
		
        super.setBackgroundDrawable(back);
    }

    int[] selectedAreaBorder;
    int yCordinate;
    private int[] obtainSelectedAreaBorder() {
        // Computed once, on the first draw, from mItemHeight at that time. With 180px rows and
        // offset 1, the band runs from 180 to 360. yCordinate is the band's middle, 270, plus half
        // the 20dp text size in pixels.
        if (null == selectedAreaBorder) {
            selectedAreaBorder = new int[2];
            selectedAreaBorder[0] = mItemHeight * offset;
            selectedAreaBorder[1] = mItemHeight * (offset + 1);
            yCordinate = (int) (mItemHeight * (offset + 0.5f))
            		+ ABTextUtil.dip2px(mContext, 20)/2;//line2 center
        }

        return selectedAreaBorder;
    }
    
}
