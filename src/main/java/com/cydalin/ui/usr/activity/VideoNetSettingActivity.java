/*
 * Picks the network allowed for video: the wifi row stores NetType.Wifi and the mobile row stores
 * NetType.All in the shared SettingsManager, each followed by a redraw of the two check icons.
 * Values are stored as enum ordinals, so reordering NetType would change what already stored
 * values mean.
 */
package com.cydalin.ui.usr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.spotmau.settings.bean.NetType;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.spotmau.R;

public class VideoNetSettingActivity extends BaseSpotmauActivity {

	public static SettingsManager settings = SettingsProvider.getSettings();

	private CustomTitlebar titlebar;

	private ImageView wifiIcon;
	private RelativeLayout wifiRow;

	private RelativeLayout mobileRow;

	private ImageView mobileIcon;

	@Override
	public int getLayoutId() {

		return R.layout.activity_videonet_setting;
	}

	@Override
	public void initViews() {

		this.titlebar = (CustomTitlebar) this.findViewById(R.id.ctitlebar);
		titlebar.setTitle(getString(R.string.str_usr_msgbox_playway_title));

		wifiIcon = (ImageView) this.findViewById(R.id.way_phone_img);
		mobileIcon = (ImageView) this.findViewById(R.id.way_mobile_img);

		// Draws the stored choice as soon as the icons are found, before any click can happen.
		updateNetIcons();

		titlebar.setButtonOnClickCallback(new CustomTitlebar.CustomCallback() {
			@Override
			public void onButtonLeftCallback() {
				finish();
			}

			@Override
			public void onButtonRightCallback() {

			}
		});
		wifiRow = (RelativeLayout) this.findViewById(R.id.wifi_way);
		wifiRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap writes immediately; there is no separate save or cancel step.
				settings.setVideoNetType(NetType.Wifi.ordinal());
				updateNetIcons();
			}
		});
		mobileRow = (RelativeLayout) this.findViewById(R.id.mobile_way);
		mobileRow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				settings.setVideoNetType(NetType.All.ordinal());
				updateNetIcons();
			}
		});
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	/**
	 * 更新网络图标
	 */
	public void updateNetIcons() {
		// Exactly one row is checked: the Wifi ordinal checks wifi, and any other stored value,
		// not only All, checks mobile.
		if (settings.getVideoNetType() == NetType.Wifi.ordinal()) {
			wifiIcon.setImageResource(R.drawable.ic_seleted);
			mobileIcon.setImageResource(0);
		} else {
			wifiIcon.setImageResource(0);
			mobileIcon.setImageResource(R.drawable.ic_seleted);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
