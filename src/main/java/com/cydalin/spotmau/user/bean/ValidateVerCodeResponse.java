/*
 * Envelope for the verification-code check; its nested result carries only bind_token.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * 类的用途 : 检测验证码的结果
 */
public class ValidateVerCodeResponse extends JsonResponse {
    public ValidateVerCodeResult result;

    public static class ValidateVerCodeResult {
        public String bind_token;
    }
}
