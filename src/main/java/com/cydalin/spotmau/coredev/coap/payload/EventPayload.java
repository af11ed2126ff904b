/*
 * Generic device event that carries a product id and a thread string; VersionInfoRes extends it
 * with version data.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 设备通用事件负载
 */

public class EventPayload extends JsonRequest2 {

    public int pdt_id;

    public String thread;

    /**
     * Accepts every event; the reply is a bare JsonPayload2.
     */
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
        return "CEventPayload [pdt_id=" + pdt_id + ", thread=" + thread + "]";
    }
}
