/*
 * Request payload naming a session id; the no-argument constructor leaves sess_id null, which
 * toString prints as null, while the other constructor sets it. Its response factory returns a
 * plain JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class UnsubscribeReq extends JsonRequest2 {

    public String sess_id;

    public UnsubscribeReq() {
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        return "CUnsubscribeReq [sess_id=" + sess_id + "]";
    }

    public UnsubscribeReq(String sessId) {
        this.sess_id = sessId;
    }

    @Override
    public int valid() {
        return 0;
    }
}
