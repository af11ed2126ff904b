/*
 * Request that carries one password string set by the constructor and sent without checks; the
 * reply is a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class PwdReqPayload extends JsonRequest2 {
    public String pwd;

    public PwdReqPayload(String pwd) {
        this.pwd=pwd;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
