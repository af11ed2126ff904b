/*
 * Plain data holder with no behavior; addNewContact and supplyModifyContact deliver it as their
 * payload.
 */
package com.cydalin.spotmau.user.bean;

/**
 * 类的用途 : 发送验证码信息
 */
public class CaptchaSendInfo {
    public String captcha_token;
    public String information;
    public String sendType;
}
