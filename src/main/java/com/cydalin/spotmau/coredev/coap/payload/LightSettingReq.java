/*
 * Request payload of hue, direction and time, taken by the constructor in that order; its response
 * factory returns null and valid reports 0.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class LightSettingReq extends JsonRequest2 {
    public int hue;
    public int direct;
    public int time;

    public LightSettingReq(int hue, int direct, int time) {
        this.hue = hue;
        this.direct = direct;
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
