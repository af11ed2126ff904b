/*
 * Display operations the sound presenter calls on its screen: drawing the volume and alarm sound
 * rows with click, enabled and sync flags, opening the alarm sound selection, and showing write
 * results or reasons an action was refused.
 */
package com.cydalin.ui.ipc.setting.alarmsound;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ipc.setting.IpcSettingView;

public interface SoundSettingView extends IpcSettingView<SoundSettingPresenter> {

    void updateVolume(int volume, boolean isClick, boolean isEnabled ,boolean isSyn);

    void openAlarmSoundSelect(DeviceBase device);

    void updateAlarmSound(int alarmSound,boolean isClick, boolean isEnable, boolean isSyn);

    void showSetResult(boolean isSuccess);

    void showOffline();

    void showNoPermission();

    void showDeviceClosed();
}
