/*
 * A LinearLayout row that shows one HomeMenuItem as an icon and a name: onFinishInflate finds the
 * two child views, and setItem fills them, so setItem works only on an inflated row.
 */
package com.cydalin.ui.entrance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cydalin.spotmau.R;

public class HomeMenuListItem extends LinearLayout {

	private ImageView icon;
	private TextView title;
	private HomeMenuItem item;

	public HomeMenuListItem(Context context) {
		super(context);
	}

	public HomeMenuListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItem(HomeMenuItem item) {
		this.item = item;
		// A null item is still stored, but the icon and text keep whatever they showed before.
		if (this.item != null) { 
			this.icon.setImageResource(item.iconResId);
			this.title.setText(item.name);
		}
	}

	
	public HomeMenuItem getItem() {
		return this.item;
	}

	/**
	 * 重写onFinishInflate，完成子View初始化
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.icon = (ImageView) findViewById(R.id.tv_image);
		this.title = (TextView) findViewById(R.id.tv_name);
	}

}
