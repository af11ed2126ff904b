/*
 * Checks for app upgrades and shows an upgrade dialog on any activity that extends this class.
 * checkUpgradeSilently only records a found version in the static pending flag, and the next
 * onResume of any subclass turns that flag into showUpgradeDialog. checkUpgradeAndShow opens the
 * dialog straight from the check callback. showUpgradeDialog reads the version from
 * UpgradeManager, updates UpgradePrefs, builds one CustomDialog per activity on first use, and
 * switches it to a single-button, non-cancelable form for forced upgrades.
 */
package com.cydalin.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.cydalin.business.upgrade.UpgradeManager;
import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.callback.UpgradeCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.UpgradePrefs;
import com.cydalin.spotmau.R;
import com.cydalin.ui.usr.activity.UpgradeActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.DialogButton;
import com.cydalin.ui.view.DialogCallback;

public abstract class BaseSpotmauActivity extends BaseSpotmauCoreActivity {

	/**
	 * Static, so the flag is shared across activities: a check started on one screen can make the
	 * dialog appear on whichever subclass resumes next.
	 */
	static boolean upgradePending = false;// 检测到新版本后，在onResume时显示升级对话框

	public static void setUpgradePending(boolean upgradePending) {
		BaseSpotmauActivity.upgradePending = upgradePending;
	}

	public static boolean isUpgradePending() {
		return upgradePending;
	}

	/**
	 * Clears the pending flag first. The new-version pref is reset only when the network is
	 * available. Result 3 sets pending again, while -3 and 4 are only logged.
	 */
	public void checkUpgradeSilently() {
		setUpgradePending(false);
		if (NetworkUtils.isNetworkAvailable(BaseSpotmauActivity.this)) {
			UpgradePrefs.setNewVersionAvailable(false);
			UpgradeManager.getInstance().checkUpdate(new UpgradeCallback() {

				@Override
				public void onUpgradeResult(int resultCode, VersionInfo version) {
					switch (resultCode) {
					case -3:
					case 4:
						Logger.error("BaseSpotmauActivity", "check error !");
						break;
					case 3:
						Logger.info("BaseSpotmauActivity", "EVENT_GOT_NEWVERSION");
						setUpgradePending(true);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	public void checkUpgradeAndShow() {
		if (NetworkUtils.isNetworkAvailable(BaseSpotmauActivity.this)) {
			UpgradeManager.getInstance().checkUpdate(new UpgradeCallback() {

				@Override
				public void onUpgradeResult(int resultCode, VersionInfo version) {
					switch (resultCode) {
					case -3:
					case 4:
						Logger.error("BaseSpotmauActivity", "check error !");
						break;
					case 3:
						showUpgradeDialog();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private CustomDialog upgradeDialog;

	/**
	 * Skips everything while the dialog is already showing, so repeated resumes or checks neither
	 * stack dialogs nor send the broadcast again.
	 */
	public void showUpgradeDialog() {
		if (upgradeDialog == null || !upgradeDialog.isShowing()) {
			final VersionInfo info = UpgradeManager.getInstance().getVersionInfo();
			if (info != null) {
				UpgradePrefs.setNewVersionAvailable(true);
				UpgradePrefs.setUpgradeUiShown(false);
				// The dialog and its dismiss listener are built once per activity, while the
				// button callback below is replaced on every call so it captures the current info.
				if (upgradeDialog == null) {
					upgradeDialog = new CustomDialog(BaseSpotmauActivity.this);
					upgradeDialog.setTitle(R.string.upgrade);
					upgradeDialog.setMessageRes(R.string.upgrade_tip_title);
					upgradeDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									Logger.info("BaseSpotmauActivity",
											"showAppUpgradeDialog.onDismiss");
									// Clearing the flag on any dismiss stops onResume from
									// reopening the dialog after the user has closed it.
									upgradePending = false;
								}
							});
					upgradeDialog.setCanceledOnTouchOutside(false);
				}
				upgradeDialog.setDialogCallback(new DialogCallback() {

					@Override
					public void DialogsCallBack(DialogButton resultCode,
							CustomDialog dialog) {
						switch (resultCode) {
						case leftButton:
							// For a forced upgrade the left button leaves the dialog open, so the
							// only way out is the right button to UpgradeActivity.
							if (!info.is_force)
								dialog.dismiss();
							break;
						case rightButton:
							dialog.dismiss();
							Intent intent = new Intent(
									BaseSpotmauActivity.this,
									UpgradeActivity.class);
							intent.putExtra("version_str", info.toString());
							BaseSpotmauActivity.this.startActivity(intent);
							UpgradePrefs.setUpgradeUiShown(true);
							break;
						default:
							break;
						}
					}
				});
				// Forced mode also blocks back-key cancel and switches to the single-button
				// layout.
				if (info.is_force) {
					upgradeDialog.setCancelable(false);
					upgradeDialog.useSingleButtonLayout();
				}
				if (info.is_force) {
					upgradeDialog.setMessageRes(R.string.new_version_exist_content);
				} else {
					upgradeDialog.setMessageRes(R.string.new_version_exist_content_allow_jumpover);
				}
				upgradeDialog.show();
			} else {
				// With no version info the pref is reset and no dialog is shown.
				UpgradePrefs.setNewVersionAvailable(false);
			}
			// 无论是否有新版本，都通知一次
			sendBroadcast(new Intent("com.e1719.app.broadcast.appupdate"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (upgradePending) {
			Logger.info("BaseSpotmauActivity",
					"showAppUpgradeDialog:" + getClass().getSimpleName());
			showUpgradeDialog();
		}
	}
}
