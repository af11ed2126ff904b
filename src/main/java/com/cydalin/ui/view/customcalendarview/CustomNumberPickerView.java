/*
 * A vertical wheel picker that draws a list of strings with one row at the centre, and the text
 * grows larger and more opaque toward the middle. Touch scrolling goes through a GestureDetector
 * into moveOffset, which adds to a pixel offset. When the offset passes half a row spacing,
 * moveOffset rotates the list by one entry, so selectedIndex stays fixed while the contents turn
 * under it. After a plain release, or when a fling has decayed, a Handler ticking every 10 ms
 * steps the offset back to zero, and only then is the listener given the centred string. Nothing
 * is drawn until onMeasure has recorded the view size.
 */
package com.cydalin.ui.view.customcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomNumberPickerView extends View
{
	/**
	 * Multiple of minTextSize that gives the pixel distance between rows; half of that distance is
	 * the offset at which the list rotates.
	 */
	private float spacingRatio = 2.6f;
	private float maxTextSize;
	private float minTextSize;
	private float maxAlpha = 255f;
	private float minAlpha = 120f;
	private int textColor;
	private boolean drawDividers;
	private int dividerColor;
	private Paint paint;
	/**
	 * Pixel shift of every row from rest; positive when content is dragged down, and kept near the
	 * range of plus or minus half a row spacing by moveOffset.
	 */
	private float offset = 0;
	/**
	 * Index of the centred row; scrolling rotates the items around it rather than changing it.
	 */
	private int selectedIndex;
	private GestureDetector gestureDetector;
	private OnSelectListener listener;
	private int textAlign;
	private boolean ready = false;
	private ArrayList<String> items;
	private int viewHeight;
	private int viewWidth;
	private float lastTouchY;

	Handler handler;

	public CustomNumberPickerView(Context context)
	{
		this(context, null);
		initAttributes(context, null);
	}

	/**
	 * 移动第一个到尾部
	 */
	private void moveFirstToLast()
	{
		String first = items.get(0);
		items.remove(0);
		items.add(first);
	}
	
	/**
	 * 移动尾部一个到第一个
	 */
	private void moveLastToFirst()
	{
		String last = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, last);
	}

	/**
	 * 通知选中结果
	 */
	private void notifySelected()
	{
		if (listener != null)
		{
			listener.onSelect(items.get(selectedIndex));
		}
		// Also drops any queued animate or fling messages, so the settle loop ends here.
		cancelScheduled();
	}

	private void animateStep()
	{
		// Moves offset 2 px toward zero per tick, e.g. 7 becomes 5, 3, 1, then snaps to 0 and
		// reports the selection.
		if (Math.abs(offset) < 2)
		{
			offset = 0;
			notifySelected();
		}
		else
		{
			// offset / |offset| is the sign, so each step shrinks the magnitude by 2 whichever way
			// the rows were shifted.
			offset -= offset / Math.abs(offset) * 2;
			scheduleAnimation();
		}
		invalidate();
	}

	private void scheduleAnimation()
	{
		if (handler != null) handler.sendEmptyMessageDelayed(PickerHandler.MSG_ANIMATE, 10);
	}

	public String getSelectData()
	{
		return items.get(selectedIndex);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		cancelScheduled();
		gestureDetector = null;
		listener = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (ready) {
			drawSelectedItem(canvas);
			drawDividerLines(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		ready = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector runs first, so onFling, which fires while ACTION_UP is handled, has already
		// set flinging before the switch reads it.
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// A plain release snaps back now; after a fling, the fling messages keep moving
				// the rows and settle at the end, so only the flag is reset.
				if (!flinging)
				{
					settleOffset();
				}
				else
				{
					flinging = false;
				}
				break;
		}
		return true;
	}

	public void setData(ArrayList<String> data)
	{
		if (ListUtils.isEmpty(data)) return;
		// The caller's list is adopted itself, not copied here, so later scrolling rotates that
		// same list in place; a different previous list is emptied first.
		if (items != data) items.clear();
		items = data;
		// The middle index lets the drawing loops place about half the items on each side, e.g.
		// size 5 gives index 2.
		selectedIndex = data.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener)
	{
		this.listener = listener;
	}

	public void setSelected(int position)
	{
		// The position must be a valid index, because drawing reads items.get(selectedIndex).
		selectedIndex = position;
	}
	
	/**
	 * 绘制分割线
	 */
	private void drawDividerLines(Canvas canvas){
		if(drawDividers){
			Paint dividerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dividerLinePaint.setStyle(Paint.Style.FILL);
			dividerLinePaint.setColor(dividerColor);
			dividerLinePaint.setTextSize(maxTextSize);
			Paint.FontMetricsInt fmi = dividerLinePaint.getFontMetricsInt();
			double v1 = viewHeight;
			// Line height at the largest text size; the two dividers sit one line height below and
			// above the vertical centre.
			double v2 = fmi.bottom-fmi.top;
			float upperDivRawY = (float)(v1/2.0+v2);
			float ringDivRawY = (float)(v1/2.0-v2);

			canvas.drawLine(getPaddingLeft(),upperDivRawY,viewWidth-getPaddingRight(),upperDivRawY,dividerLinePaint);
			canvas.drawLine(getPaddingLeft(),ringDivRawY,viewWidth-getPaddingRight(),ringDivRawY,dividerLinePaint);

		}
	}

	public CustomNumberPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// The current absolute Y is passed, and moveOffset takes its difference from
			// lastTouchY.
			moveOffset(e2.getY());
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			startTouch(e);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			flinging = true;//惯性滑动ing
			scheduleFling(velocityY);
			return false;
		}
	}

	private void applyFlingStep(int velocityUnit)
	{
		// Each tick moves s = |velocity / 200| px, and the velocity shrinks by 200 per tick; a
		// fling of 1000 queues 800, giving steps of 4, 3, 2 and 1 px, then 0, which settles.
		int s = Math.abs(velocityUnit / 200);
		if (s == 0)
		{
			settleOffset();
			return;
		}
		// The step is capped at half a row, so one moveOffset call never needs more than one
		// rotation to bring the offset back into range.
		if (s > spacingRatio * minTextSize / 2)
		{
			s = (int) (spacingRatio * minTextSize / 2);
		}
		if (velocityUnit < 0)
			moveOffset(lastTouchY - s);
		else
			moveOffset(lastTouchY + s);
		scheduleFling(velocityUnit);
	}

	private boolean flinging;

	/**
	 * 设置数据和显示状态
	 * @param data 需要显示的数据
	 * @param position	需要显示的数据的索引
	 */
	public void setData(ArrayList<String> data,int position){
		if (ListUtils.isEmpty(data)) return;
		// Clamps position into 0 to size - 1; unlike the one-argument setData, the data is copied
		// into the view's own list.
		if(position>=data.size()){
			position = data.size()-1;
		}
		if (position<0){
			position = 0;
		}
		items.clear();
		items.addAll(data);
		selectedIndex = position;
		invalidate();

	}

	private static class PickerHandler extends Handler
	{

		/**
		 * A weak reference, so queued messages do not keep a detached view reachable.
		 */
		private WeakReference<CustomNumberPickerView> viewRef;

		public static final int MSG_ANIMATE = 1010;
		public static final int MSG_FLING = 1020;

		private PickerHandler(CustomNumberPickerView view)
		{
			viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg)
		{
			CustomNumberPickerView view = viewRef.get();
			if (view != null)
			{
				switch (msg.what)
				{
					case MSG_ANIMATE:
						view.animateStep();
						break;
					case MSG_FLING:
						// arg2 carries the velocity already reduced by scheduleFling.
						view.applyFlingStep(msg.arg2);
						break;
				}
			}
		}
	}

	private void initAttributes(Context context, AttributeSet attrs)
	{
		handler = new PickerHandler(this);
		items = new ArrayList<>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		if (attrs != null)
		{
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomNumberPickerView);
			maxTextSize = array.getDimension(R.styleable.CustomNumberPickerView_npv_MaxTextSize, ResourceUtils.getDimension(R.dimen.calendar_numberpicker_max_size));
			minTextSize = array.getDimension(R.styleable.CustomNumberPickerView_npv_MinorTextSize, ResourceUtils.getDimension(R.dimen.calendar_numberpicker_min_size));
			textColor = array.getColor(R.styleable.CustomNumberPickerView_npv_TextColor, ResourceUtils.getColor(R.color.public_color_text_primary));
			paint.setColor(textColor);
			drawDividers = array.getBoolean(R.styleable.CustomNumberPickerView_npv_ShowDivider, false);
			dividerColor = array.getColor(R.styleable.CustomNumberPickerView_npv_DividerColor, ResourceUtils.getColor(R.color.public_color_line));
			spacingRatio = array.getFloat(R.styleable.CustomNumberPickerView_npv_TextSpacing, 2.6f);
			// 0 centres, 1 left-aligns and 2 right-aligns; the draw methods choose the x position
			// from the same value.
			textAlign = array.getInt(R.styleable.CustomNumberPickerView_npv_TextAlign,0);
			switch (textAlign){
				case 0:
					paint.setTextAlign(Paint.Align.CENTER);
					break;
				case 1:
					paint.setTextAlign(Paint.Align.LEFT);
					break;
				case 2:
					paint.setTextAlign(Paint.Align.RIGHT);
					break;

			}


			array.recycle();
		}
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	private void moveOffset(float currentTouchY)
	{
		// Example with spacing 52: offset 20 plus a 10 px drag gives 30, which is over 26, so the
		// last item moves to the front and the offset becomes -22, bringing the row above into the
		// centre.
		offset += currentTouchY - lastTouchY;
		if (offset > spacingRatio * minTextSize / 2)
		{
			moveLastToFirst();
			offset -= spacingRatio * minTextSize;
		}
		else if (offset < -spacingRatio * minTextSize / 2)
		{
			moveFirstToLast();
			offset += spacingRatio * minTextSize;
		}
		lastTouchY = currentTouchY;
		invalidate();
	}

	private void settleOffset()
	{
		if (Math.abs(offset) < 1e-4)
		{
			offset = 0;
		}
		else
		{
			scheduleAnimation();
		}
	}

	private void drawSelectedItem(Canvas canvas)
	{
		// Size scale over one third of the height; with a height of 300 and an offset of 50, x =
		// 0.5 and the scale is 0.75.
		float c = viewHeight / 3.0f;
		float scale = computeScale(c, offset);
		paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

		double a1 = viewWidth;
		float drawX = (float) (a1 / 2.0);
		double a2 = viewHeight;
		double a3 = offset;

		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();

		double v1 = (float) (a2 / 2.0 + a3);
		double v2 = fmi.bottom;
		double v3 = fmi.top;
		// Subtracting half of (bottom + top) centres the glyph box vertically on the row position
		// rather than placing the baseline there.
		float drawY = (float) (v1 - (v2 / 2.0 + v3/2));

		if(textAlign==0){
			canvas.drawText(items.get(selectedIndex), drawX, drawY, paint);
		}else if(textAlign==1){
			canvas.drawText(items.get(selectedIndex), 0, drawY, paint);
		}else{
			canvas.drawText(items.get(selectedIndex), viewWidth, drawY, paint);
		}


		// This draws neighborCount rows above and size - 1 - neighborCount rows below, so each
		// other item appears once; size 4 gives 2 above and 1 below.
		int neighborCount = items.size() / 2;
		
		int remaining = 1;
		while (neighborCount - remaining >= 0)
		{
			drawNeighborItem(canvas, remaining, -1);
			remaining++;
		}
		remaining = 1;
		while (neighborCount + remaining < items.size())
		{
			drawNeighborItem(canvas, remaining, 1);
			remaining++;
		}
	}

	private void drawNeighborItem(Canvas canvas, int itemsFromSelected, int direct)
	{
		// Distance of this row from the centre, with the current offset pushing it toward or away
		// from the middle depending on its side.
		float top2BottomOffset = spacingRatio * minTextSize * itemsFromSelected + offset * direct;
		float c = viewHeight / 3.0f;
		float scale = computeScale(c, top2BottomOffset);
		paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
		// Alpha uses a sixth of the height, so rows fade to minAlpha sooner than they shrink.
		scale = computeScale(viewHeight / 6.0f, top2BottomOffset);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

		double a1 = viewHeight;
		double a2 = top2BottomOffset * direct;

		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();  //需要注意加上一个字体高度/2
		double v1 = (float) (a1 / 2.0 + a2);
		double v2 = fmi.bottom;
		double v3 = fmi.top;

		float drawY = (float) (v1 - (v2 / 2.0 + v3 / 2));

		// Wraps around the list, so rows near either end show entries from the other end.
		int index = selectedIndex + direct * itemsFromSelected;
		if (index < 0) index += items.size();
		if (index > items.size() - 1) index -= items.size();
		if(textAlign==0){
			canvas.drawText(items.get(index), viewWidth / 2, drawY, paint);
		}else if(textAlign==1){
			canvas.drawText(items.get(index), 0, drawY, paint);
		}else{
			canvas.drawText(items.get(index), viewWidth, drawY, paint);
		}


	}

	/**
	 * 计算比例
	 */
	private float computeScale(float c, float offset)
	{
		// The curve is 1 - (offset / c)^2, clamped at 0: 1 at the centre and 0 at a distance of c.
		float x = offset / c;
		//二次函数
		float scale = (float) (1f - Math.pow(x, 2));
		return scale < 0 ? 0 : scale;
	}

	private void startTouch(MotionEvent event)
	{
		// A new touch stops any running settle or fling before tracking starts from this Y.
		cancelScheduled();
		lastTouchY = event.getY();
	}

	private void scheduleFling(float velocityY)
	{
		Message msg = handler.obtainMessage();
		msg.what = PickerHandler.MSG_FLING;
		// The magnitude is reduced by 200 toward zero, so speeds under 200 yield a step of 0 and
		// settle on the next tick.
		if (velocityY < 0)
			msg.arg2 = (int) (velocityY + 200);
		else
			msg.arg2 = (int) (velocityY - 200);
		handler.sendMessageDelayed(msg, 10);
	}

	private void cancelScheduled()
	{
		if (handler != null) handler.removeCallbacksAndMessages(null);
	}

	public interface OnSelectListener
	{
		void onSelect(String item);
	}
}
