/*
 * Login body sent to /passport/login/ with the credentials, an autolog_password and an int
 * expired_time; newResPayload builds a new UserPayload on each call.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 登录请求对象
 */
public class LoginRequest extends JsonRequest {

    public String username;
    public String password;
    public String autolog_password;
    public int expired_time;

    @Override
    public JsonPayload2 newResPayload() {
        return new UserPayload();
    }
}
