/*
 * Hub for the message box settings: the level row opens MsgLevelSettingActivity with request code
 * 1000, and the video row opens VideoNetSettingActivity. The level summary text is redrawn from
 * the shared SettingsManager in onStart, so it refreshes every time the screen becomes visible
 * again, including on return from either sub-screen.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.spotmau.R;

public class MsgBoxSettingActivity extends BaseSpotmauActivity {
	/**
	 * Shared static handle, obtained once when the class is initialised.
	 */
	public static SettingsManager settings = SettingsProvider.getSettings();

	private CustomTitlebar titlebar;

	private RelativeLayout levelRow;
	private TextView levelText;

	private RelativeLayout videoNetRow;

	final void openLevelSetting() {
		startActivityForResult(new Intent(this, MsgLevelSettingActivity.class), 1000);
	}

	final void openVideoNetSetting() {
		startActivity(new Intent(this, VideoNetSettingActivity.class));
	}

	/**
	 * A stored value of 0 selects the all-messages string; any other value selects the
	 * important-only string.
	 */
	private void updateLevelText() {
		levelText.setText(settings.getVideoNetType() == 0 ? R.string.str_usr_msgbox_all_msg
				: R.string.str_usr_msgbox_only_important_msg);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_msgbox_setting;
	}

	@Override
	public void initViews() {
		this.titlebar = (CustomTitlebar) this.findViewById(R.id.ctitlebar);
		titlebar.setTitle(getString(R.string.str_usr_msgbox_setting_title));
		// Only the left title button acts, closing the screen; the right one does nothing.
		titlebar.setButtonOnClickCallback(new CustomTitlebar.CustomCallback() {

			@Override
			public void onButtonLeftCallback() {
				finish();
			}

			@Override
			public void onButtonRightCallback() {

			}
		});

		levelRow = (RelativeLayout) this.findViewById(R.id.level_way);
		levelRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLevelSetting();
			}
		});
		videoNetRow = (RelativeLayout) this.findViewById(R.id.video_way);
		videoNetRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openVideoNetSetting();
			}
		});
		levelText = (TextView) this.findViewById(R.id.level_setting_text);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Refreshing here rather than in onCreate picks up a value changed on another screen while
	 * this one was stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		updateLevelText();
	}
}
