/*
 * Request payload with a colour temperature and a time; the constructor stores colorTemp under the
 * package-private field name ct.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class ColorTempTimeReq extends JsonRequest2 {
    int ct;
    int time;

    public ColorTempTimeReq(int colorTemp, int time) {
        this.ct = colorTemp;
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
