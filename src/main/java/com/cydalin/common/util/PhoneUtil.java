/*
 * Static helpers that return the device ID from the TelephonyManager of a Context, and the device
 * model from Build.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    public static String getIMEI(Context c) {
        return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String getMode() {
        return Build.MODEL;
    }
}
