/*
 * Request payload with an image count and interval, both 0 until assigned because no constructor
 * takes them; its response factory returns a plain JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class CaptureImageReq extends JsonRequest2 {

    public int count;
    public int interval;

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        return "CaptureImageReq{" +
                "count=" + count +
                ", interval=" + interval +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
