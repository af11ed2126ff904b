/*
 * An ImageView that flips its selected state on each click: both constructors register the view as
 * its own click listener, and onClick inverts isSelected, so any selector drawable keyed on
 * selection alternates per tap.
 */
package com.cydalin.common.view.switcherbuttonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 *
 * 类描述：    翻转按钮
 *
 */

public class FlipButtonView extends ImageView implements
		android.view.View.OnClickListener {

	public FlipButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public FlipButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setSelected(!isSelected());
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
}
