/*
 * Read side of one camera's sound settings: the volume, the alarm sound type (taken from the
 * camera's getSpeed), and whether each value is synced. Devices without a device shadow always
 * count as synced. With a device shadow, a value counts as synced while remote is disconnected or
 * while its attribute state is synced.
 */
package com.cydalin.ui.ipc.setting.alarmsound;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

/**
 * 铃声设置
 */

public class SoundSettingModel extends IpcSettingBase {
    public SoundSettingModel(BaseIPC camera) {
        super(camera);
    }

    public boolean isVolumeSynced() {
        if (ipc.isSupportDevShadow()) {
            return ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("volume");
        } else {
            return true;
        }
    }

    public int getVolume() {
        return ipc.getVolume();
    }

    public int getAlarmAudioType() {
        return ipc.getSpeed();
    }

    public boolean isAlarmAudioSynced() {
        if (ipc.isSupportDevShadow()) {
            return ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("alarm_audio_type");
        } else {
            return true;
        }
    }
}
