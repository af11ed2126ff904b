/*
 * Envelope carrying a CaptchaSendInfo as its result; toString appends that result, which has no
 * toString override of its own.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * 类的用途 : 绑定账号
 */
public class UserModifyContactResponse extends JsonResponse {
    public CaptchaSendInfo result;

    @Override
    public String toString() {
        return "UserModifyContactRes [result=" + result;
    }
}
