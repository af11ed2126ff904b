package com.cydalin.spotmau.user.bean;

/**
 * Result of a captcha send: the token the later code check refers to.
 */
public class CaptchaResponse {
    public String captcha_token;

    @Override
    public String toString() {
        return "CaptchaResponse{captcha_token=" + captcha_token + '}';
    }
}
