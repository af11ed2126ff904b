/*
 * Request with direct and degree integers; no constructor takes them, so both stay 0 until a
 * caller assigns them. The reply is a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 摄像头镜头转动的负载
 */
public class PtzPayload extends JsonRequest2{
    /**
     * 方向
     */
    public int direct;
    /**
     * 角度
     */
    public int degree;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
