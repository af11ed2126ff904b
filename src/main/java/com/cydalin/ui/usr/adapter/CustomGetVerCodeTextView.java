/*
 * TextView used as the "get verification code" button: it starts with the get-code label centred
 * and, through updateCountdown, switches between a disabled countdown label and the enabled
 * original label.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

/**
 * 获取验证码按钮
 */
public class CustomGetVerCodeTextView extends TextView {

	public CustomGetVerCodeTextView(Context context) {
		this(context, null);
	}

	public CustomGetVerCodeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		setText(ResourceUtils.getString(R.string.userregister_getcode));
		setGravity(Gravity.CENTER);
	}

	public CustomGetVerCodeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setEnableState(boolean enable) {
		// setEnableState changes the enabled state, which the countdown also toggles;
		// setClickEnable below changes only clickability.
		setEnabled(enable);
	}

	public void updateCountdown(long seconds, boolean stop) {
		// stop ends the countdown and restores the clickable label; otherwise the label shows the
		// remaining time, with 30 passed in as "30s".
		if (stop) {
			setEnabled(true);
			setText(ResourceUtils.getString(R.string.userregister_getcode));
		} else {
			setEnabled(false);
			setText(ResourceUtils.formatString(
					R.string.userregister_getcode_again, new Object[]{seconds
							+ "s"}));
		}
	}

	public void setClickEnable(boolean enable){
		setClickable(enable);
	}

}
