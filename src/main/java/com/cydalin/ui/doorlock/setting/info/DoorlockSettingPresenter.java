package com.cydalin.ui.doorlock.setting.info;

import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * Settings screen contract, bound to a DoorlockSettingView through DoorLockPresenterContract. The int
 * arguments are the request codes a replay after verification comes back with.
 */
public interface DoorlockSettingPresenter extends DoorLockPresenterContract<DoorlockSettingView> {

	void toggleVoice();

	void onModeSwitch(boolean current, boolean checked);

	void onAlwaysOpenChanged(boolean on, int current);

	void onLockPickedAlarmChanged(int current);

	void onRemoteUnlockChanged(int currentIndex);

	void onRemoteOpenClick(boolean on, int index);

	void onThreatPasswordClick();

	void setMultiValidation(boolean on, int current);

	void confirmDisable(boolean isDisable);

	void refreshPasswordStatus();
}
