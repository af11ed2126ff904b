/*
 * Request payload carrying one long time value taken from the constructor; its response factory
 * returns a plain JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class TimestampReq extends JsonRequest2 {
    public long time;

    public TimestampReq(long timestamp) {
        time = timestamp;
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
