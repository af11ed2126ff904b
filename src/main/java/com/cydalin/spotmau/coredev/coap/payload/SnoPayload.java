/*
 * EmptyReqPayload variant that carries an sno integer; it keeps the inherited check but reads its
 * reply into DskRes.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class SnoPayload extends EmptyReqPayload {
    public SnoPayload(int sno) {
        this.sno = sno;
    }

    public int sno;

    @Override
    public JsonPayload2 newResPayload() {
        return new DskRes();
    }
}
