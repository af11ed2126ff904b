/*
 * Stand-in for a helper of the Alipay SDK (com.alipay.sdk.util, not served by Maven Central):
 * string values kept in the SDK's own SharedPreferences file.
 */
package com.alipay.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    private static final String FILE = "alipay_sdk_prefs";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
