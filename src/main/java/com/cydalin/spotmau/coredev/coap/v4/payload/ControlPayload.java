/*
 * Control request body holding a target index i and a press state c, both primitive ints.
 * Responses use plain JsonPayload2, and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 *  访问设备预配置的可变数据(按钮/LED/拨码开关等)
 */
public class ControlPayload extends JsonRequest2 {
    public int i; // 指定目标(按钮/LED/拨码开关等)的索引
    public int c; // 取1表示按钮被按下, 取0表示按钮被释放

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }
}
