/*
 * Static help screen for adding a device. The layout supplies the content, initView sets the back
 * and title labels, and the left title-bar button finishes the activity. No presenter is used, so
 * getPresenter returns null.
 */
package com.cydalin.ui.device.activity;

import android.os.Bundle;

import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class AddDeviceHelpUsualActivity extends BaseSpotmauActivity {

	private CustomTitlebar titleBar;

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_device_help_usual;
	}

	@Override
	public void initView() {
		titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
		titleBar.setLeftAndTitle("返回", "帮助");
		titleBar.setButtonOnClickCallback(new CustomTitlebar.OnTitlebarClickCallback() {
			@Override
			public void onTitlebarClick(CustomTitlebar.TitlebarButton button) {
				switch (button) {
				case leftButton:
					finish();
					break;
				}
			}
		});
		titleBar.setRightTxtColor(R.color.white);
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
