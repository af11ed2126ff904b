/*
 * Turns event type and status integers into readable names for log output. Unlisted values fall
 * back to "Unknown Type" or "Unknown" rather than failing. The status cases list only the codes
 * named here, so any other code prints as unknown.
 */
package com.cydalin.spotmau.communication.gpb.util;

import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;

public class StatusNames {
    public static String getTypeName(int type) {
        switch (type) {
            case StatusEvent.TYPE_USER_UNAUTH:
                return "TYPE_USER_UNAUTH";
            case StatusEvent.TYPE_LOGIN:
                return "TYPE_LOGIN";
            case StatusEvent.TYPE_CONNECTION:
                return "TYPE_CONNECTION";
            default:
                return "Unknown Type";
        }
    }

    public static String getStatusName(int status) {
        switch (status) {
            case 1220:
                return "STATUS_AUTOLOGO";
            case 1211:
                return "STATUS_CLOUD_LOGIN_ERR";
            case 1212:
                return "STATUS_CLOUD_CON_ERR";
            case 1218:
                return "STATUS_CONNECTION_CONFLICT";
            case 1215:
                return "STATUS_CONNECTION_CLOSE";
            default:
                return "Unknown";
        }
    }
}
