/*
 * Stand-in for the PPCS P2P connection library (com.p2p.pppp_api, native, not served by any
 * registry). Initialising works, but no device is reachable through the stand-in: a connect
 * times out, and every call on a session reports an invalid session handle.
 */
package com.p2p.pppp_api;

import android.util.Log;

public final class PPCS_APIs {
    private static final String TAG = "PPCS";
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;

    private static volatile boolean initialized;

    private PPCS_APIs() {
    }

    public static int PPCS_Initialize(byte[] parameter) {
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Returns a session handle (>= 0) or an error (< 0). */
    public static int PPCS_Connect(String deviceId, byte mode, int timeout) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        Log.w(TAG, "device " + deviceId + " not reachable");
        return ERROR_PPCS_TIME_OUT;
    }

    public static int PPCS_Check(int session, st_PPCS_Session info) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Write(int session, byte channel, byte[] data, int size) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    /** lengthHolder[0] is the wanted length in, the length read out. */
    public static int PPCS_Read(int session, byte channel, byte[] buffer, int[] lengthHolder, int timeoutMs) {
        lengthHolder[0] = 0;
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Close(int session) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }
}
