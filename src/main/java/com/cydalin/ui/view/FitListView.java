/*
 * A ListView that measures itself to the full height of all its items instead of scrolling, for
 * use inside a scrolling parent.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FitListView extends ListView {

	public FitListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the largest possible height so every item is laid out
		int specModel = MeasureSpec.AT_MOST;
		// The largest size that the 30 size bits of a MeasureSpec can hold. With AT_MOST, the
		// ListView measures every item and reports their summed height.
		int size = ( 1 << 29) - 1;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, specModel);
		setFocusable(false);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public FitListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FitListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(21)
	public FitListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

}
