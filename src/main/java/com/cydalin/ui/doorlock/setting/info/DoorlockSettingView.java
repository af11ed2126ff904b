package com.cydalin.ui.doorlock.setting.info;

import com.cydalin.ui.base.BaseView;

/**
 * Calls the settings presenters make to update the screen. Each set...Checked method takes the
 * state to display and ends the row's loading; the show... methods open the confirm dialogs and
 * pages whose answers come back to DoorlockSettingPresenter.
 */
public interface DoorlockSettingView extends BaseView {

	/**
	 * Confirm turning always-open on.
	 */
	void showClearDialog();

	/**
	 * Confirm switching to the power saving mode.
	 */
	void showConfirmDialog();

	/**
	 * Offer to set a threat password.
	 */
	void showDeleteDialog();

	/**
	 * Opens the voice level page.
	 */
	void showVolumeDialog();

	/**
	 * The lock sleeps.
	 */
	void showDialog();

	/**
	 * Confirm turning the threat alarm off.
	 */
	void showDisableConfirm();

	/**
	 * Confirm turning multiple validation on.
	 */
	void showRemoveDialog();

	/**
	 * Change or turn off the threat password.
	 */
	void showSettingPopup();

	/**
	 * Wi-Fi setup of a Bluetooth lock needs the Bluetooth connection first.
	 */
	void showWifiHintDialog();

	/**
	 * The lock is back in the normal mode.
	 */
	void showAlertDialog();

	void openWifiSetting();

	void updateEnabledState(boolean isOnline);

	void setTickVisible(boolean isNormalMode);

	void setAlwaysChecked(boolean isChecked);

	void setRemoteChecked(boolean isChecked);

	void setRememberPwdChecked(boolean isChecked);

	void setVerifyChecked(boolean isChecked);

	void setVoice2Checked(boolean isChecked);

	void setAlarmChecked(boolean checked);

	void setVoiceLoading(boolean isShowLoading);

	void setAlwaysLoading(boolean isShowLoading);

	void setVerifyLoading(boolean isShowLoading);

	void setVoice2Loading(boolean isShowLoading);

	void setAlarmLoading(boolean isShowLoading);

	void setThreadLoading(boolean isShowLoading);

	void setThreadText(String text);

	void setVoiceText(String text);

	void setWifiName(String name, int signalRid);

	// The toast and loading calls of the presenters, on BaseView's own members.
	default void showToast(int resId) {
		showMessage(resId);
	}

	default void hideLoading() {
		dismissLoading();
	}
}
