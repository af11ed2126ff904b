package com.cydalin.ui.doorlock.setting.info;

import com.cydalin.ui.base.BaseView;

/**
 * Calls the settings presenter makes to update the screen. Each set...Checked method takes the
 * state to display. onSettingSuccess and onSettingFailed report the outcome of a write, and
 * onDeviceOffline is a separate case.
 */
public interface DoorlockSettingView extends BaseView {

	void showRemoteUnlockClosed();

	void showOnlineStatus(String status, int iconId);

	void showGuestLanguage(String lan2);

	void showAdminLanguage(String lan1);

	void switchAdminVoice();

	void onSettingSuccess();

	void onSettingFailed();

	void onDeviceOffline();

	void showSyncState(boolean b);

	void switchSensitivityVoice();

	void showCareMode();

	void switchCareAllVoice();

	void setCareKeyChecked(boolean isOpen);

	void setRemoteLockChecked(boolean isOpen);

	void setKnockVibrateChecked(boolean isOpen);

	void setAutoRelockChecked(boolean isOpen);

	void setLatchAlarmChecked(boolean isOpen);

	void setLockTimeoutChecked(boolean isOpen);

	void setOverLimitUnlockChecked(boolean isOpen);

	void switchOverLimitVoice();

	void setLatchPopChecked(boolean isOpen);

	void setMuteChecked(boolean isOpen);

	void openWifiSettings();

	void setLeftCancelChecked(boolean isChecked);

	void changeAdminLanguage();

	void setGuestLanguageChecked(boolean isChecked);

	void setCareAllChecked(boolean isChecked);

	void setFunctionEnabled(boolean b);

    // The toast and loading calls of the presenters, on BaseView's own members.
    default void showToast(int resId) {
        onRingSelected(resId);
    }

    default void showLoading(String text) {
        onRingNameChanged(text);
    }

    default void hideLoading() {
        loadRingData();
    }
}
