/*
 * Extends EmptyReqPayload with a single int field uv; the response factory just defers to the
 * parent's, and valid reports 0 for any uv.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class OtaNotificationReqPayload extends EmptyReqPayload {
    public int uv;

    @Override
    public JsonPayload2 newResPayload() {
        return super.newResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public String toString() {
        return "COtaNotificationReqPayload [uv=" + uv + "]";
    }
}
