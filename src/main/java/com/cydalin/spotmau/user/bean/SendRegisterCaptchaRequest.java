/*
 * Body for the registration captcha call, naming the username and register_type; newResPayload
 * supplies a new CaptchaPayload, and toString renders both fields under a Payload label instead of
 * the class name.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 获取验证码报文
 */
public class SendRegisterCaptchaRequest extends JsonRequest {
    public String username;
    public String register_type;

    @Override
    public String toString() {
        return "Payload{" +
                "username=" + username +
                "register_type=" + register_type +
                '}';
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new CaptchaPayload();
    }
}
