/*
 * Stand-in for the Wi-Fi smart-config library (com.mediatek.elian, native, not served by any
 * registry). Sending the Wi-Fi name and password to an unconfigured device needs the native
 * radio code, which the stand-in does not have: it keeps whether a session is initialised and
 * logs that nothing is sent.
 */
package com.mediatek.elian;

import android.util.Log;

public class ElianNative {
    private static final String TAG = "ElianNative";
    private boolean initialized;

    /** Loads the native part; there is none, so false. */
    public static boolean LoadLib() {
        Log.w(TAG, "smart-config library not available");
        return false;
    }

    public void InitSmartConnection(String target, int sendV1, int sendV4) {
        initialized = true;
    }

    public void StartSmartConnection(String ssid, String password, String custom) {
        start(ssid);
    }

    public void StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        start(ssid);
    }

    private void start(String ssid) {
        if (!initialized) {
            Log.w(TAG, "not initialised");
            return;
        }
        Log.w(TAG, "smart-config not available: credentials of " + ssid + " not sent");
    }

    public void StopSmartConnection() {
        initialized = false;
    }
}
