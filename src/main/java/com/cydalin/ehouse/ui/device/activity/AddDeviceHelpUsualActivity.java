/*
 * Static help screen for adding a device: it shows the activity_add_device_help_device layout with
 * a back-and-title bar whose clicks go to UsualTitleBarCallback, and it has no presenter.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.os.Bundle;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

public class AddDeviceHelpUsualActivity extends BaseActivity {

	private CustomTitlebar titleBar;


	
	@Override
	public int getLayoutId() {
		return R.layout.activity_add_device_help_device;
	}
	
	@Override
	public void initView() {
		
		titleBar = (CustomTitlebar) findViewById(R.id.add_device_help_device_titleBar);
		titleBar.showBackAndTitle("返回", "帮助");
		titleBar.setButtonOnClickCallback(new UsualTitleBarCallback(this));
		// The right-hand title text is tinted wsy_blue, as on the other add-device help screen.
		titleBar.setRightTxtColor(this.getResources().getColor(R.color.wsy_blue));
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	
}
