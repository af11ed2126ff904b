/*
 * Sorts the active network into one of four int codes, reading the context stored by
 * ResourceUtils.init. Before that init, or with no connected network, the result is NETWORK_NONE.
 * These codes are its own: ConnectivityManager's TYPE_MOBILE is 0, which here means none.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of the active network: NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE or NETWORK_OTHER.
 */
public final class NetworkStateUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    private NetworkStateUtils() {
    }

    public static int getNetworkType() {
        Context context = ResourceUtils.getContext();
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                // Any other transport, such as ethernet, maps to NETWORK_OTHER.
                return NETWORK_OTHER;
        }
    }
}
