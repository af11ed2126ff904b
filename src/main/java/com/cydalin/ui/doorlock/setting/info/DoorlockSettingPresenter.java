package com.cydalin.ui.doorlock.setting.info;

import com.cydalin.ui.base.BasePresenter2;

/**
 * Settings screen contract, bound to a DoorlockSettingView through BasePresenter2.
 */
public interface DoorlockSettingPresenter extends BasePresenter2<DoorlockSettingView> {

	void loadDoorLock();

	void loadDeviceInfo();

	void queryOnlineStatus(int typeWifiList);

	void queryLockInfo();

	void setCareKey(boolean status, int functionIndex);

	void setCareMode(boolean status, int functionIndex);

	void setRemoteLock(boolean status, int index);

	void setLanguage(boolean isChecked, boolean position);

	void setMute(boolean isChecked);

	void switchFunction(int functionIndex);

}
