package com.cydalin.ui.face;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;

/**
 * When a visitor record or its picture fails to load, the reason may be that the door bell is
 * still uploading it: this tells whether the "still uploading" tip applies to a record.
 */
public class VisitorFaceUtils {

    /**
     * A record younger than this may still be on its way from the device to the cloud.
     */
    public static final long UPLOAD_WINDOW_MS = 5 * 60 * 1000L;

    private VisitorFaceUtils() {
    }

    /**
     * True for a record of a known device made within the upload window (not in the future).
     */
    public static boolean shouldShowVisitorTip(String deviceId, long recordTime) {
        if (TextUtils.isEmpty(deviceId) || DeviceCenter.getInstance().getDevice(deviceId) == null) {
            return false;
        }
        long age = System.currentTimeMillis() - recordTime;
        return age >= 0 && age < UPLOAD_WINDOW_MS;
    }
}
