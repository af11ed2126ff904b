/*
 * Discovery request filtered by product id; replies are read into FindDeviceDetailRes, which can
 * build a device.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class FindDeviceReq extends JsonRequest2 {

    public int pdt_id;

    /**
     * Accepts any pdt_id, including 0.
     */
    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new FindDeviceDetailRes();
    }

    @Override
    public String toString() {
        return "CFindDeviceReq [pdt_id=" + pdt_id + ", captcha=" +  "]";
    }
}
