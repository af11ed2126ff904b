/*
 * Request payload holding a brightness value and a time; its response factory returns null instead
 * of a payload object.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class BrightnessTimeReq extends JsonRequest2 {
    public int bris;
    public int time;

    public BrightnessTimeReq(int bris, int time) {
        this.bris = bris;
        this.time = time;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return null;
    }

    @Override
    public int valid() {
        return 0;
    }
}
