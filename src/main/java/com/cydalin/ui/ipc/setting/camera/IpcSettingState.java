/*
 * Supplies the camera settings page with display values and sync flags read from the wrapped
 * BaseIPC, mapping each display field onto a specific device getter. Each getter returns 0 and
 * each sync flag returns false when ipc is null. A sync flag is true for devices without
 * device-shadow support. For shadow devices it is true when the remote link is down or when the
 * named attribute reports synced. Motion-detection support decides which getter and which
 * attribute back the sensitivity value.
 */
package com.cydalin.ui.ipc.setting.camera;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

public class IpcSettingState extends IpcSettingBase {
    public IpcSettingState(BaseIPC ipc) {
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

    public int getFrameRate() {
        return ipc != null ? ipc.getFrameRate() : 0;
    }

    public int getSensitivity() {
        // With motion detection supported the value comes from getBrightness, otherwise from
        // getVolume. isSensitivitySynced follows the same split, checking motion_detect_sens or
        // alert_sens.
        return ipc != null ? isMotionDetectSupported() ? ipc.getBrightness() : ipc.getVolume() : 0;
    }

    public boolean isSensitivitySynced() {
        if (ipc != null) {
            if (!ipc.isSupportDevShadow()) {
                return true;
            } else {
                return isMotionDetectSupported() ? ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("motion_detect_sens") : ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("alert_sens");
            }
        }
        return false;
    }

    public int getContrast() {
        return ipc != null ? ipc.getContrast() : 0;
    }

    public int getSaturation() {
        return ipc != null ? ipc.getSaturation() : 0;
    }

    public boolean isRunStatusSynced() {
        if (ipc != null) {
            if (!ipc.isSupportDevShadow()) {
                return true;
            } else {
                // A disconnected remote counts as synced, so rows stay unmarked while the device
                // cannot answer.
                return ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("run_status");
            }
        }
        return false;
    }

    public boolean isLedStatusSynced() {
        if (ipc != null) {
            if (!ipc.isSupportDevShadow()) {
                return true;
            } else {
                return ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("led_status");
            }
        }
        return false;
    }

    public int getLedStatus() {
        return ipc != null ? ipc.getWidth() : 0;
    }

    // 0 when off; when on, 2 if the secondary value is 0, otherwise 1
    public int getLightMode() {
        // Worked values: height 1 with bitrate 0 gives 2, height 1 with bitrate 5 gives 1, and
        // height 3 gives 0. getBitrate is reached only when lightValue is 1, which needs a
        // non-null ipc, so no separate null check is required there.
        int lightValue = ipc != null ? ipc.getHeight() : 0;
        if(lightValue == 0) return 0;
        if(lightValue == 1) {
            if(ipc.getBitrate() == 0) return 2;
            return 1;
        }
        return 0;
    }

    public boolean isLightModeSynced() {
        if (ipc != null) {
            if (!ipc.isSupportDevShadow()) {
                return true;
            } else {
                return ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("light_mode");
            }
        }
        return false;
    }

    public int getRecordValue() {
        return ipc != null ? ipc.getHue() : 0;
    }

    public boolean isRecordSynced() {
        if (ipc != null) {
            if (!ipc.isSupportDevShadow()) {
                return true;
            } else {
                return ipc.isRemoteDisconnected() || ipc.isAttrStateSyn("rec_vid_setting");
            }
        }
        return false;
    }

    public boolean isMotionDetectSupported() {
        // True only for a non-null ipc that passes supportVersion for 3.10.04. The presenter uses
        // this to decide whether MOTION_KEYS are fetched and watched.
        return ipc != null && ipc.supportVersion("3.10.04");
    }
}
