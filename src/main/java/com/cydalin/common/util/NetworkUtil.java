/*
 * Forwards two checks to NetworkUtils: whether the active network is connected, and whether it is
 * mobile data.
 */
package com.cydalin.common.util;

import android.content.Context;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return NetworkUtils.isMobileNetwork(context);
    }
}
