/*
 * Reads and writes the motion detection settings of one device, passing values straight through
 * without the -1 defaults used elsewhere. Each is*Enabled check returns true while the device is
 * disconnected or without shadow support. Otherwise it tests whether an attribute is synced, using
 * a new-firmware key or an older key.
 */
package com.cydalin.ui.mdb.capability;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;

public class MotionCapability extends BaseCapability {
    public MotionCapability(MdbIpcDevice device) {
        super(device);
    }

    public void setMotionDetect(int index, ResultCallback<Boolean> callback) {
        device.setMotionDetect(index, callback);
    }

    public boolean isMotionCaptureEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("mdac");
        }
        // Older firmware has no single capture key, so capture counts as synced when either the
        // picture attribute or the video attribute is.
        return device.isAttrStateSyn("motion_detect_pic") || device.isAttrStateSyn("motion_detect_video");
    }

    public int getDetectInterval() {
        return device.getMotionDetectInterval();
    }

    public boolean isMotionIntervalEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("mdic");
        }
        return device.isAttrStateSyn("motion_detect_interval");
    }

    public int getDetectPicture() {
        // The picture value comes from the device's frame rate getter.
        return device.getFrameRate();
    }

    public int getDetectSensitivity() {
        return device.getDetectSensitivity();
    }

    public boolean isDetectSensitivityEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("mdsc");
        }
        // Older firmware has no sensitivity key, so the row reports not synced.
        return false;
    }

    public int getMotionDetect() {
        return device.getMotionDetect();
    }

    public boolean isMotionEnabled() {
        if (isDisconnected() || !isShadowSupported()) return true;
        if (isNewFirmware()) {
            return device.isAttrStateSyn("mdec");
        }
        return device.isAttrStateSyn("motion_detect");
    }

    public int getDetectRecordLength() {
        // The record length comes from the device's contrast getter.
        return device.getContrast();
    }

    public boolean isMotionCapable() {
        return device.supportsMotionDetect();
    }
}
