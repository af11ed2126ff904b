package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Checks the verification code ver_code sent under captcha_token.
 */
public class VerifyCodeCheckRequest extends JsonRequest {
    public String ver_code;
    public String captcha_token;
}
