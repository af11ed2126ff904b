/*
 * Collects the login request's fields through setters only; nothing in the class reads them back.
 */
package com.cydalin.business.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * 登录请求: user name, password, token lifetime and the optional app account.
 */
public class UserR extends JsonRequest {

    private String username;
    private String password;
    /**
     * expired_time is stored as given, with no range check, and stays 0 when never set.
     */
    private int expired_time;
    /**
     * app_user_id and app_password are optional and stay null unless set.
     */
    private String app_user_id;
    private String app_password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setExpired_time(int expired_time) {
        this.expired_time = expired_time;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public void setApp_password(String app_password) {
        this.app_password = app_password;
    }
}
