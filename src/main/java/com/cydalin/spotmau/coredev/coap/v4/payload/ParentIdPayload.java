/*
 * Request body carrying one id string, ppid, set by the constructor. Responses use plain
 * JsonPayload2, and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class ParentIdPayload extends JsonRequest2 {
    public String ppid;

    public ParentIdPayload(String ppid) {
        this.ppid = ppid;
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
