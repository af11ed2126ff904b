package com.cydalin.common.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtils2 {

    private DeviceUtils2() {
    }

    /**
     * The phone's IMEI where it may be read, else its Android id.
     */
    public static String getImei(Context context) {
        String imei = NetworkUtils.getImei(context);
        if (imei != null) {
            return imei;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
