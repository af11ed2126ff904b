/*
 * Shows two on/off rows, ring and vibrate, for message alerts and writes each tap straight to the
 * shared SettingsManager. The starting state comes from two boolean intent extras, each defaulting
 * to on, and is drawn into the icons during onCreate. After that, the ringEnabled and
 * vibrateEnabled fields track what was last written, so the screen never reads the settings back.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.spotmau.R;

public class MsgAlertModeSettingActivity extends BaseSpotmauActivity implements View.OnClickListener {
	/**
	 * Shared by every instance of this class; obtained once when the class is initialised.
	 */
	public static SettingsManager settings = SettingsProvider.getSettings();
	private CustomTitlebar titlebar;

	private ImageView ringIcon;
	private ImageView vibrateIcon;

	private RelativeLayout ringRow;

	private RelativeLayout vibrateRow;

	private boolean ringEnabled;

	private boolean vibrateEnabled;

	/**
	 * Enabled shows arrows_right and disabled shows btn_disable; updateVibrateIcon uses the same
	 * mapping.
	 */
	private void updateRingIcon(boolean ringEnabled) {
		if (ringEnabled) {
			ringIcon.setImageResource(R.drawable.arrows_right);
		} else {
			ringIcon.setImageResource(R.drawable.btn_disable);
		}
	}

	private void updateVibrateIcon(boolean vibrateEnabled) {
		if (vibrateEnabled) {
			vibrateIcon.setImageResource(R.drawable.arrows_right);
		} else {
			vibrateIcon.setImageResource(R.drawable.btn_disable);
		}
	}

	private void loadAlertState() {
		Intent intent = getIntent();
		// With no intent the flags keep their current values, which are false on a fresh instance;
		// a missing extra reads as true.
		if (intent != null) {
			ringEnabled = intent.getBooleanExtra(
					"key_msgbox_alert_mode_ring", true);
			vibrateEnabled = intent.getBooleanExtra(
					"key_msgbox_alert_mode_vibrate", true);
		}

		updateRingIcon(ringEnabled);
		updateVibrateIcon(vibrateEnabled);
	}

	/**
	 * The setting and the icon both get the negated value before the field flips, so all three end
	 * in the same state: with ringEnabled true, the setting gets false, the icon becomes
	 * btn_disable and the field becomes false.
	 */
	private void toggleRing() {
		settings.setRingEnabled(!ringEnabled);
		updateRingIcon(!ringEnabled);
		ringEnabled = !ringEnabled;
	}

	private void toggleVibrate() {
		settings.setVibrateEnabled(!vibrateEnabled);
		updateVibrateIcon(!vibrateEnabled);
		vibrateEnabled = !vibrateEnabled;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_msgbox_alert_mode;
	}

	@Override
	public void initViews() {

		this.titlebar = (CustomTitlebar) this.findViewById(R.id.ctitlebar);
		titlebar.setTitle(getString(R.string.str_usr_msgbox_alert_mode_title));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.CustomCallback() {
			@Override
			public void onButtonLeftCallback() {
				finish();
			}

			@Override
			public void onButtonRightCallback() {

			}
		});

		ringRow = (RelativeLayout) this.findViewById(R.id.rl_ring);
		ringRow.setOnClickListener(this);

		vibrateRow = (RelativeLayout) this.findViewById(R.id.rl_vibrate);
		vibrateRow.setOnClickListener(this);

		ringIcon = (ImageView) this.findViewById(R.id.iv_ring);
		vibrateIcon = (ImageView) this.findViewById(R.id.iv_vibrate);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicks from any view other than the two rows are ignored.
		case R.id.rl_ring:
			toggleRing();
			break;
		case R.id.rl_vibrate:
			toggleVibrate();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadAlertState();
	}
}
