package com.cydalin.common.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The phone's Android id, or null before the app context is known.
     */
    public static String getDeviceId() {
        Context context = ResourceUtils.getContext();
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
