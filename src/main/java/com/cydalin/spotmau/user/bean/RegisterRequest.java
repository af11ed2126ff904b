/*
 * Registration body combining username, password, the captcha and its captcha_token, plus platform
 * and register_type strings; newResPayload returns a new RegisterResponse.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 注册的请求
 */
public class RegisterRequest extends JsonRequest {
   public String username;
   public String captcha;
   public String password;
   public String platform;
   public String register_type;
   public String captcha_token;

    @Override
    public JsonPayload2 newResPayload() {
        return new RegisterResponse();
    }
}
