package com.cydalin.core.js;

/**
 * The actions a web page asks of the app through CustomWebview's {@code spotmau.request(json)}, by
 * name in the request's "action".
 */
public enum RequestAction {
    SP_APP_PHONE_CALL,
    SP_APP_CUSTOM_SERVICE,
    SP_APP_CLOUD_STORAGE,
    SP_APP_WEB_FINISH,
    SP_APP_WEIXIN_BIND,
    SP_APP_PLAY_IPC_VIDEO,
    SP_APP_MDB_ALARM,
    SP_APP_MDB_RING,
    SP_APP_LOCK_WIFI
}
