/*
 * Discovery request with an optional product id; replies are read into the short-form
 * FindDeviceRes.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class FindNewReqPayload extends JsonRequest2 {

    /**
     * Is boxed so it can be left null; toString then prints pdt_id=null.
     */
    public Integer pid;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new FindDeviceRes();
    }

    @Override
    public String toString() {
        return "CFindNewReqPayload [pdt_id=" + pid + "]";
    }
}
