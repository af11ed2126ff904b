/*
 * Builds a focusable popup from scrolltime_contain holding an hour wheel and a minute wheel, shown
 * at the bottom of the screen. The constructor stores the starting time and wires both wheels.
 * Each wheel's change updates its own field and then reports the current hour and minute together
 * to the optional listener.
 */
package com.cydalin.common.view.scrolltimeview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cydalin.spotmau.R;

public class ShowTimeScrollViewPop {

	private Context context;
	private PopupWindow popupWindow = null;
	private LinearLayout layout;
	private ScrollTimeView mScrollViewHour;
	private ScrollTimeView.Adapter mAdapterHour;
	private ScrollTimeView mScrollViewMinute;
	private ScrollTimeView.Adapter mAdapterMinute;
	private int mHour, mMinute;
	private OnTimeSelListener mOnTimeSelListener;

	public interface OnTimeSelListener {
		public void onTimeSet(int hour, int minute);
	}
	
	public ShowTimeScrollViewPop(Context context, int hour, int minute) {
		this.context = context;
		this.mHour = hour;
		this.mMinute = minute;
		initPopupWindow();
	}

	public void setOnTimeSetListener(OnTimeSelListener onTimeSelListener) {
		this.mOnTimeSelListener = onTimeSelListener;
	}

	public void initPopupWindow() {
		// 获取自定义布局文件的视图

		layout = (LinearLayout) LayoutInflater
				.from(context)
				.inflate(R.layout.scrolltime_contain,
						null);

		initTimeScrollView();

		popupWindow = new PopupWindow(context);

		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		// Gives the popup a non-null background, which PopupWindow needs on older platform levels
		// to dismiss on outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listenter) {
		if (null != popupWindow) {
			popupWindow.setOnDismissListener(listenter);
		}
	}

	// 在底部显示
	public void showBottom(View v) {
		if (null != popupWindow) {
			// Anchors the popup to the window that v belongs to, at the bottom and centred
			// horizontally.
			popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 初始化TimeScrollView
	 */
	private void initTimeScrollView() {
		mScrollViewHour = (ScrollTimeView) layout.findViewById(R.id.id_scrollview);
		mAdapterHour = new TimeAdapter(context, true);
		mScrollViewHour.setAdapter(mAdapterHour);
		// The wheel has not been touched yet, so this only stores the hour; the value is applied
		// when the wheel is first measured.
		mScrollViewHour.setTime(mHour);
		mScrollViewHour
				.setOnTimeChangeListener(new ScrollTimeView.OnTimeChangeListener() {
					@Override
					public void OnTimeChange(int time) {
						// The listener set by setOnTimeSetListener may still be null, in which
						// case only the field is updated.
						mHour = time;
						if (mOnTimeSelListener != null) {
							mOnTimeSelListener.onTimeSet(mHour, mMinute);
						}
					}
				});
		mScrollViewMinute = (ScrollTimeView) layout.findViewById(R.id.id_scrollviewMiniute);
		mAdapterMinute = new TimeAdapter(context, false);
		mScrollViewMinute.setAdapter(mAdapterMinute);
		mScrollViewMinute.setTime(mMinute);
		mScrollViewMinute
				.setOnTimeChangeListener(new ScrollTimeView.OnTimeChangeListener() {
					@Override
					public void OnTimeChange(int time) {
						mMinute = time;
						if (mOnTimeSelListener != null) {
							mOnTimeSelListener.onTimeSet(mHour, mMinute);
						}
					}
				});
	}

}
