/*
 * Stand-in for the AirLink Wi-Fi configuration library (com.ws.spotmau.airlink, native, not
 * served by any registry). Sending the Wi-Fi name and password to an unconfigured device needs
 * the native radio code, which the stand-in does not have: it logs that nothing is sent.
 */
package com.ws.spotmau.airlink;

import android.util.Log;

public class AirLinkSDK {
    private static final String TAG = "AirLinkSDK";

    public void airlinkStart(String ssid, String password) {
        Log.w(TAG, "airlink not available: credentials of " + ssid + " not sent");
    }

    public void airlinkStop() {
        Log.d(TAG, "airlink stopped");
    }
}
