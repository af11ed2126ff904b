/*
 * Defines the integer status codes shared across the app and maps each one to a short English
 * message for the user. The codes fall into network, account, message-service, device-command and
 * packing groups, and callers such as CBoxActivity compare callback statuses with STATUS_OK.
 * Several names share one value, for example STATUS_ERR and STATUS_UNKNOWN_ERR are both -1, so a
 * code by itself cannot tell which name produced it.
 */
package com.cydalin.constant;

public class StatusCode {
	
    /**
     * Zero is the success value of this group, separate from STATUS_OK (200).
     */
    public static final int NO_ERROR = 0x00000000;
    /**
     * SOCKET_TIMEOUT_ERROR, CONNECT_ERROR and NO_CONNECTION_ERROR reuse 1001, 1002 and 1003, the
     * values of STATUS_INVALID_PARAM, STATUS_NET_UNAVAIBLE and STATUS_INVALID_DEVICE, so
     * getErrorMsg(SOCKET_TIMEOUT_ERROR) returns "Invalid parameter".
     */
    public static final int SOCKET_TIMEOUT_ERROR = 1001;
    public static final int CONNECT_ERROR = 1002;
    public static final int NO_CONNECTION_ERROR = 1003;   
    public static final int RESPONSE_TIME_OUT = 1004; 
    public static final int DATA_PARSE_ERROR = 1005;
    public static final int UNKNOWN_NET_ERROR = 1010;
    public static final int UNKONWN_XMPP_ERROR = 1011;  
    public static final int UNKONWN_SOCKET_ERROR = 1012;  
    
    public static final int CLOUD_USER_PASSWORD_ERROR = 505;  
    public static final int CLOUD_USER_FROZEN_ERROR = 507; 
    public static final int NOT_LOGIN_ERROR = 401;
    public static final int CAPTCHA_REQUEST_REFUSED_ERROR = 500; 
    public static final int AUTO_LOGIN_FAIL_ERROR = 1201; 
    public static final int XMPP_LOGIN_FAIL = 1202; 

    /**
     * XMPP_IO_ERROR shares 1052 with PACKAGE_COMPOSER_ERROR, so getErrorMsg gives the packing text
     * for it.
     */
    public static final int XMPP_IO_ERROR = 1052;  
    public static final int XMPP_SERVER_ERROR = 1053;  
    public static final int XMPP_UNKNOW_ERROR = 1070;  
    public static final int  XMPP_BE_LOGOUT = 1054;   
    
  //AndroidAPI版本过低
    public static final int STATUS_ANDROID_API_LOW = 1020;
    public static final int STATUS_DATABASE_OPEN_ERR = 1048;
    
    /**OK  */
    public static final  int  STATUS_OK = 200;
    /**
     * Same value as STATUS_UNKNOWN_ERR, so both map to "Unknown error".
     */
    public static final  int  STATUS_ERR = -1;
    /**发生未知错误  */
    public static final  int  STATUS_UNKNOWN_ERR = -1;
    /**
     * STATUS_TIMEOUT (1000) and RESPONSE_TIME_OUT (1004) are distinct values with different texts,
     * so a caller must pass the one it means.
     */
    public static final  int  STATUS_TIMEOUT = 1000;
    /** 要访问的场景key不存在  */
    public static final  int  STATUS_CMD_SCENE_UNKOWN = 404;
    public static final  int  STATUS_CMD_EXPIRED_KEY = 413;
    /**该设备未绑定  */
    public static final  int  STATUS_CMD_DEV_UNBOUND = 603;
    /**该设备异常离线  */
    public static final  int  STATUS_CMD_DEV_OFFLINE = 604;
    /**中控设备未设置  */
    public static final  int STATUS_CMD_CBOX_UNSET = 9999;
    /** 与设备通信出现未知异常; */
    public static final  int  STATUS_CMD_FAILED = 1050;
    /**不合法的参数  */
    public static final  int  STATUS_INVALID_PARAM = 1001;
    /** 网络异常  */
    public static final  int  STATUS_NET_UNAVAIBLE = 1002;
    /**不合法的设备  */
    public static final  int  STATUS_INVALID_DEVICE = 1003; 
    
    public static final int PARAM_ERROR = 1051;
    public static final int PACKAGE_COMPOSER_ERROR = 1052;
    
    /** 打包中 **/
    public static final int STATUS_PACKAGING = 1323;
    /**拆包中*/
    public static final int STATUS_UNPACKAGING = 1324;
    

    /**
     * A short text for the user about a status code. Where two names share a value, the text
     * follows the STATUS_ / PACKAGE_ name.
     */
    public static String getErrorMsg(int errorcode) {
        // Java rejects two case labels with the same constant value, so each shared value is
        // listed under one name only; any value with no case, such as 42, falls to default and
        // returns "Error 42".
        switch (errorcode) {
            // NO_ERROR (0) yields an empty string rather than the default "Error 0".
            case NO_ERROR: return "";
            case STATUS_OK: return "OK";
            case STATUS_UNKNOWN_ERR: return "Unknown error";
            case STATUS_INVALID_PARAM: return "Invalid parameter";
            case STATUS_NET_UNAVAIBLE: return "Network unavailable";
            case STATUS_INVALID_DEVICE: return "Invalid device";
            case RESPONSE_TIME_OUT: return "The response timed out";
            case DATA_PARSE_ERROR: return "The data could not be read";
            case UNKNOWN_NET_ERROR: return "Unknown network error";
            case UNKONWN_XMPP_ERROR: return "Unknown message service error";
            case UNKONWN_SOCKET_ERROR: return "Unknown connection error";
            case CLOUD_USER_PASSWORD_ERROR: return "Wrong account or password";
            case CLOUD_USER_FROZEN_ERROR: return "The account is frozen";
            case NOT_LOGIN_ERROR: return "Not logged in";
            case CAPTCHA_REQUEST_REFUSED_ERROR: return "The verification code request was refused";
            case AUTO_LOGIN_FAIL_ERROR: return "Automatic login failed";
            case XMPP_LOGIN_FAIL: return "Message service login failed";
            case PACKAGE_COMPOSER_ERROR: return "The request could not be packed";
            case XMPP_SERVER_ERROR: return "Message service error";
            case XMPP_UNKNOW_ERROR: return "Unknown message service error";
            case XMPP_BE_LOGOUT: return "Logged out by the message service";
            case STATUS_ANDROID_API_LOW: return "The Android version is too old";
            case STATUS_DATABASE_OPEN_ERR: return "The database could not be opened";
            case STATUS_TIMEOUT: return "Timed out";
            case STATUS_CMD_SCENE_UNKOWN: return "The scene does not exist";
            case STATUS_CMD_EXPIRED_KEY: return "The device key has expired";
            case STATUS_CMD_DEV_UNBOUND: return "The device is not bound";
            case STATUS_CMD_DEV_OFFLINE: return "The device is offline";
            case STATUS_CMD_CBOX_UNSET: return "No gateway is set";
            case STATUS_CMD_FAILED: return "Communication with the device failed";
            case PARAM_ERROR: return "Parameter error";
            case STATUS_PACKAGING: return "The data could not be packed";
            case STATUS_UNPACKAGING: return "The data could not be unpacked";
            default: return "Error " + errorcode;
        }
    }
}
