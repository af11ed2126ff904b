/*
 * Request with no fields of its own, answered by a bare JsonPayload2; SnoPayload extends it.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class EmptyReqPayload extends JsonRequest2 {
    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }

    /**
     * Returns the request object itself as the payload object.
     */
    public Object newReqPayloadObject(){
        return this;
    }
}
