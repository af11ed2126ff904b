/*
 * Lets the user choose a message alert level (10, 3 or 2) and an SMS flag, both kept in the user's
 * extended info. That info is loaded by a getUserExtendsInfo request and written by
 * setUserExtendsInfo. onCreate starts the fetch, and its callback replaces userExtendInfo and
 * redraws the check icons. Each later choice edits that object in place, remembers the old values
 * and sends a save, whose callback either redraws or rolls the edit back. The custom and app alert
 * rows only open other screens. Separately, onStart summarises the local ring and vibrate settings
 * in a text line.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.EGetUserExtendsInfoReq;
import com.cydalin.business.user.bean.ESetUserExtendInfoReq;
import com.cydalin.business.user.bean.EUserExtendInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.spotmau.R;

public class MsgLevelSettingActivity extends BaseSpotmauActivity implements
		View.OnClickListener {

	public static SettingsManager settings = SettingsProvider.getSettings();

	private CustomTitlebar titlebar;

	private RelativeLayout rowAllMsgs;
	private RelativeLayout rowImportantMsgs;
	private RelativeLayout rowUrgentMsgs;
	private RelativeLayout rowCustomAlert;
	private RelativeLayout rowAppAlert;
	private RelativeLayout rowSmsToggle;

	private ImageView iconAllMsgs;
	private ImageView iconImportantMsgs;
	private ImageView iconUrgentMsgs;
	private ImageView iconCustomLevel;
	private ImageView smsIcon;

	private TextView alertStatusText;

	/**
	 * Starts as a fresh object so that clicks and redraws before the fetch completes have
	 * something to work on; it is replaced by the fetched object on success.
	 */
	EUserExtendInfo userExtendInfo = new EUserExtendInfo();

	// Values held before the pending change, put back if the save does not succeed.
	private int prevAlertLevel;
	private int prevReceiveSms;

	private void initData() {
		fetchUserExtendInfo();
	}

	// 获取用户拓展资料信息
	private void fetchUserExtendInfo() {
		// The loading indicator is dismissed at the top of the callback, whatever the result.
		showLoading(getString(R.string.wait_msg));

		EGetUserExtendsInfoReq req = new EGetUserExtendsInfoReq();
		UserManager.getInstance().request("getUserExtendsInfo", req,
				new ResultCallback<EUserExtendInfo>() {

					public void onInfoLoaded(int errCode,
							EUserExtendInfo userExtendInfo) {

						dismissLoading();

						if (errCode == 200) {

							// A 200 with a null body keeps the current object but still redraws
							// it.
							if (userExtendInfo != null) {
								MsgLevelSettingActivity.this.userExtendInfo = userExtendInfo;
							}

							refreshViews();

						} else {
							Toast.makeText(MsgLevelSettingActivity.this,
									R.string.get_info_failed,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResultCallback(int errCode,
							EUserExtendInfo userExtendInfo) {
						onInfoLoaded(errCode, userExtendInfo);
					}

				});
	}

	private void openCustomAlertSettings() {
		startActivity(new Intent(this, MsgAlertCustomSettingActivity.class));
	}

	private void openAppAlertSettings() {
		startActivity(new Intent(this, AppAlertSettingActivity.class));
	}

	private void saveUserExtendInfo() {
		showLoading(getString(R.string.wait_saving));

		// Only the alert level and the SMS flag are sent, taken from the userExtendInfo that
		// onClick has already edited.
		ESetUserExtendInfoReq req = new ESetUserExtendInfoReq();
		req.msg_alert_level = userExtendInfo.msg_alert_level;
		req.is_receive_sms = userExtendInfo.is_receive_sms;
		UserManager.getInstance().request("setUserExtendsInfo", req,
				new ResultCallback<Boolean>() {
					public void onSaveResult(int errCode, Boolean isSet) {
						dismissLoading();
						// Icons are redrawn only on success. onClick changes the model without
						// redrawing, so on failure the values are restored while the icons still
						// show the old choice, which keeps model and screen in step.
						if (errCode == 200) {
							Toast.makeText(MsgLevelSettingActivity.this,
									R.string.setting_success, Toast.LENGTH_SHORT)
									.show();
							refreshViews();
						} else {
							userExtendInfo.msg_alert_level = prevAlertLevel;
							userExtendInfo.is_receive_sms = prevReceiveSms;
							Toast.makeText(MsgLevelSettingActivity.this,
									R.string.setting_failed, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onResultCallback(int errCode, Boolean isSet) {
						onSaveResult(errCode, isSet);
					}
				});

	}

	final void refreshViews() {

		updateLevelIcons();
		updateSmsIcon();
	}

	private void updateLevelIcons() {
		// Levels 10, 2 and 3 check the all, fire and important rows. Any other value falls to
		// default and checks important, the same as 3. The custom row icon is cleared in every
		// case.
		switch (userExtendInfo.msg_alert_level) {
		case 10:
			iconAllMsgs.setImageResource(R.drawable.ic_seleted);
			iconImportantMsgs.setImageResource(0);
			iconUrgentMsgs.setImageResource(0);
			iconCustomLevel.setImageResource(0);
			break;
		case 2:
			iconUrgentMsgs.setImageResource(R.drawable.ic_seleted);
			iconAllMsgs.setImageResource(0);
			iconImportantMsgs.setImageResource(0);
			iconCustomLevel.setImageResource(0);
			break;
		case 3:
			iconImportantMsgs.setImageResource(R.drawable.ic_seleted);
			iconAllMsgs.setImageResource(0);
			iconUrgentMsgs.setImageResource(0);
			iconCustomLevel.setImageResource(0);
			break;

		default:
			iconImportantMsgs.setImageResource(R.drawable.ic_seleted);
			iconAllMsgs.setImageResource(0);
			iconUrgentMsgs.setImageResource(0);
			iconCustomLevel.setImageResource(0);
			break;
		}
	}

	private void updateSmsIcon() {
		// Only 2 shows btn_disable; 1 or any other value shows arrows_right.
		if (userExtendInfo.is_receive_sms == 2) {
			smsIcon.setImageResource(R.drawable.btn_disable);
		} else {
			smsIcon.setImageResource(R.drawable.arrows_right);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_msgbox_alert_level;
	}

	@Override
	public void initViews() {
		titlebar = (CustomTitlebar) this.findViewById(R.id.ctitlebar);
		titlebar.setTitle(getString(R.string.str_usr_alert_setting_title));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.CustomCallback() {
			@Override
			public void onButtonLeftCallback() {
				finish();
			}

			@Override
			public void onButtonRightCallback() {

			}
		});

		rowAllMsgs = (RelativeLayout) this.findViewById(R.id.way_all);
		rowAllMsgs.setOnClickListener(this);
		rowImportantMsgs = (RelativeLayout) this
				.findViewById(R.id.way_important);
		rowImportantMsgs.setOnClickListener(this);
		rowUrgentMsgs = (RelativeLayout) this.findViewById(R.id.way_fire);
		rowUrgentMsgs.setOnClickListener(this);

		rowCustomAlert = (RelativeLayout) this.findViewById(R.id.way_custom);
		rowCustomAlert.setOnClickListener(this);

		rowAppAlert = (RelativeLayout) this
				.findViewById(R.id.rl_app_alert_setting);
		rowAppAlert.setOnClickListener(this);

		rowSmsToggle = (RelativeLayout) this.findViewById(R.id.way_sms);
		rowSmsToggle.setOnClickListener(this);

		iconAllMsgs = (ImageView) this.findViewById(R.id.way_all_img);

		iconImportantMsgs = (ImageView) this.findViewById(R.id.way_important_img);
		iconUrgentMsgs = (ImageView) this.findViewById(R.id.way_fire_img);
		iconCustomLevel = (ImageView) this
				.findViewById(R.id.way_custom_img);
		smsIcon = (ImageView) this.findViewById(R.id.way_sms_img);
		alertStatusText = (TextView) this.findViewById(R.id.tv_alert_desc);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The snapshot is taken before the switch so the failure branch of saveUserExtendInfo can
		// restore it. The custom and app rows return before saving, leaving it unused.
		prevAlertLevel = userExtendInfo.msg_alert_level;
		prevReceiveSms = userExtendInfo.is_receive_sms;
		switch (v.getId()) {
		case R.id.way_all:
			userExtendInfo.msg_alert_level = 10;
			break;
		case R.id.way_important:
			userExtendInfo.msg_alert_level = 3;
			break;
		case R.id.way_fire:
			userExtendInfo.msg_alert_level = 2;
			break;
		case R.id.way_custom:
			openCustomAlertSettings();
			return;
		case R.id.rl_app_alert_setting:
			openAppAlertSettings();
			return;
		case R.id.way_sms:
			// Toggles between 1 and 2; any value other than 1, such as 0, becomes 1.
			userExtendInfo.is_receive_sms = userExtendInfo.is_receive_sms == 1 ? 2
					: 1;
			break;
		// An unrecognised view falls back to level 3 and is still saved.
		default:
			userExtendInfo.msg_alert_level = 3;
			break;
		}
		// Every branch that reaches here sends a save, even when the chosen level equals the
		// current one.
		saveUserExtendInfo();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	protected void onStart() {

		// Ring off with vibrate on shows the vibrate string, and ring on with vibrate off shows
		// the ring string. Both on or both off show the combined string.
		boolean ringEnable = settings.isRingEnabled();
		boolean vibrateEnable = settings.isVibrateEnabled();
		if (!ringEnable && vibrateEnable) {
			alertStatusText.setText(getString(R.string.str_alert_vibrate));
		} else if (ringEnable && !vibrateEnable) {
			alertStatusText.setText(getString(R.string.str_alert_ring));
		} else {
			alertStatusText.setText(getString(R.string.str_alert_vibrate_ring));
		}
		super.onStart();
	}
}
