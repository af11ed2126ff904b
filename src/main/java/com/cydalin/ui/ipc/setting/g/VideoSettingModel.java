package com.cydalin.ui.ipc.setting.g;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

public class VideoSettingModel extends IpcSettingBase {
    public VideoSettingModel(BaseIPC ipc) {
        super(ipc);
    }

    /**
     * This page reads isOnline as the connection state; the base's isOnline is the closed check
     * the sound and storage pages use.
     */
    @Override
    public boolean isOnline() {
        return isRemoteConnected();
    }

    public QualityLevel getQualityLevel() {
        IpcSetting ipcSetting = ipc.config;
        if (ipcSetting != null) {
            return QualityLevel.valueOf(ipcSetting.qualityLevel);
        }

        // Before any config arrives, QualityMiddle is shown.
        return QualityLevel.QualityMiddle;
    }

    public int getFlipIndex() {
        // video_flip 3 is index 1 and anything else 0, the same pairing VideoFlipFragment uses.
        return ipc.getRecordMode() == 3 ? 1 : 0;
    }

    public boolean isFlipAvailable() {
        // Devices without shadow support always count as synced. Otherwise the flip is synced when
        // the remote is disconnected or video_flip state is synced.
        if (!ipc.isSupportDevShadow())
            return true;

        return ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("video_flip");
    }
}
