package com.cydalin.spotmau.communication.gpb.util;

public class StatusNames {
    public static String getTypeName(int type) {
        switch (type) {
            case 13:
                return "TYPE_USER_UNAUTH";
            case 9:
                return "TYPE_LOGIN";
            case 11:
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
