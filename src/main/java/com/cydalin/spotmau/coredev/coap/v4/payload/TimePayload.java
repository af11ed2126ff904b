/*
 * Request body with a single long t set by the constructor. Responses use plain JsonPayload2, and
 * valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class TimePayload extends JsonRequest2 {
    public long t;

    public TimePayload(long t) {
        this.t = t;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }
}
