/*
 * Body for the reset-password captcha call with username and a type string; like the registration
 * variant, newResPayload returns a new CaptchaPayload.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 发送重置密码的验证函数
 */
public class SendResetPwdCaptchaRequest extends JsonRequest {
    public String username;
    public String type;

    @Override
    public JsonPayload2 newResPayload() {
        return new CaptchaPayload();
    }
}
