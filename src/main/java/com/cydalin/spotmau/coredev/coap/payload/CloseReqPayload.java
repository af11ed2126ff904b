/*
 * Request payload that carries a single percent value, with a bare JsonPayload2 as its reply and a
 * toString that shows the percent.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * close request payload
 * percent
 */
public class CloseReqPayload extends JsonRequest2 {

    public CloseReqPayload(int percent) {
        this.percent = percent;
    }

    public int percent;

    /**
     * Accepts any percent, including negative values and values above 100.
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
        return "CloseReqPayload{" +
                "percent=" + percent +
                '}';
    }
}
