/*
 * Lets the user pick one of three alert modes and stores the choice as two flags in the shared
 * settings manager. initView binds the check icons and calls refreshSelection so the current mode
 * is marked. It then wires each row to write its flag pair, mark the row again and close the
 * screen. refreshSelection is where the two flags turn back into one marked row.
 */
package com.cydalin.ui.usr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.spotmau.R;

public class AppAlertSettingActivity extends BaseSpotmauActivity {

	private CustomTitlebar titlebar;

	// 两者提醒
	private RelativeLayout bothAlertLayout;
	private ImageView bothAlertIcon;

	// 软件提醒
	private RelativeLayout appOnlyLayout;
	private ImageView appOnlyIcon;

	// 不提醒
	private RelativeLayout disabledAlertLayout;
	private ImageView disabledAlertIcon;

	/**
	 * Static, so every instance reads and writes the same manager; the flags set by the row
	 * handlers are what refreshSelection reads back.
	 */
	public static SettingsManager settings = SettingsProvider.getSettingsManager();

	@Override
	public int getLayoutId() {
		return R.layout.activity_app_alert_setting;
	}

	@Override
	public void initView() {

		titlebar = (CustomTitlebar) findViewById(R.id.title_bar);
		titlebar.setupTitle(getString(R.string.page_title_alert_setting));

		bothAlertIcon = (ImageView) findViewById(R.id.img_alert_setting_both);
		appOnlyIcon = (ImageView) findViewById(R.id.img_alert_setting_app_only);
		disabledAlertIcon = (ImageView) findViewById(R.id.img_alert_setting_disabled);

		// Must come after the three icon lookups above, because refreshSelection writes to all
		// three icons.
		refreshSelection();

		titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
			@Override
			public void onButtonClick(TitlebarButton titlebarBtn, View buttonView) {
				switch (titlebarBtn) {
				case LeftimgBtn:
					finish();
					break;
				default:
					break;
				}
			}
		});

		bothAlertLayout = (RelativeLayout) findViewById(R.id.rlt_setting_both);
		bothAlertLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both mode is alert on plus full alert on, which is the pair refreshSelection
				// checks first.
				settings.setAlertEnabled(true);
				settings.setFullAlertEnabled(true);

				refreshSelection();

				finish();
			}
		});

		disabledAlertLayout = (RelativeLayout) findViewById(R.id.rlt_setting_disabled);
		disabledAlertLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With alert off, refreshSelection marks the disabled row whatever the full-alert
				// flag holds.
				settings.setAlertEnabled(false);
				settings.setFullAlertEnabled(true);

				refreshSelection();
				finish();
			}
		});

		appOnlyLayout = (RelativeLayout) findViewById(R.id.rlt_setting_app_only);
		appOnlyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// App-only mode is alert on with full alert off, which falls into the second
				// branch of refreshSelection.
				settings.setAlertEnabled(true);
				settings.setFullAlertEnabled(false);

				refreshSelection();

				finish();
			}
		});

	}
	
	@Override
	public BasePresenter getPresenter() {
		return null;
	}
	
	/**
	 * Marks exactly one row from the two flags: both on gives the both row, alert alone gives app
	 * only, and alert off gives disabled. Passing 0 to setImageResource clears the other two icons
	 * so an earlier mark does not stay visible.
	 */
	public void refreshSelection() {

		if (settings.isAlertEnabled() && settings.isFullAlertEnabled()) {
			bothAlertIcon
					.setImageResource(R.drawable.image_select_flag_icon);
			appOnlyIcon.setImageResource(0);
			disabledAlertIcon.setImageResource(0);
		} else if (settings.isAlertEnabled()) {
			appOnlyIcon
					.setImageResource(R.drawable.image_select_flag_icon);
			bothAlertIcon.setImageResource(0);
			disabledAlertIcon.setImageResource(0);
		} else {
			disabledAlertIcon
					.setImageResource(R.drawable.image_select_flag_icon);
			bothAlertIcon.setImageResource(0);
			appOnlyIcon.setImageResource(0);
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
