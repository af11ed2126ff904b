package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * Reply to the captcha send requests.
 */
public class CaptchaPayload extends JsonResponse {
    public CaptchaResponse result;
}
