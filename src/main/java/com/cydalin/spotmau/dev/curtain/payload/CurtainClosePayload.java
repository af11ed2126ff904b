/*
 * Deprecated JSON request holding a single close percent; valid() returns 0 without checking the
 * range, and toString labels it CloseReqPayload rather than by its class name.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.json.JsonPayload2;

/**
 * 发送到窗帘的关闭请求
 */

@Deprecated
public class CurtainClosePayload extends JsonRequest2 {
    public int percent;

    public CurtainClosePayload(int percent) {
        this.percent = percent;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        return "CloseReqPayload{" +
                "percent=" + percent +
                '}';
    }
}
