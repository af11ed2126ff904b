/*
 * Request payload with a mode plus direction, time and hue; the one-argument constructor leaves
 * those three at 0, and only mode is public. Its response factory returns a plain JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class StreamModeReq extends JsonRequest2 {
    public int mode;
    int strm_dirt;
    int strm_time;
    int strm_hue;

    public StreamModeReq(int mode) {
        this.mode = mode;
    }

    public StreamModeReq(int mode, int dirt, int time, int hue) {
        this.mode = mode;
        this.strm_dirt = dirt;
        this.strm_time = time;
        this.strm_hue = hue;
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
