/*
 * Password reset body with username, new_password, the captcha and its captcha_token;
 * newResPayload yields a new UserPayload each time it is called.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 重置密码的请求
 */
public class ResetPasswordRequest extends JsonRequest {
    public String username;
    public String captcha;
    public String captcha_token;
    public String new_password;

    @Override
    public JsonPayload2 newResPayload() {
        return new UserPayload();
    }
}
