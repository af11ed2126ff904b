/*
 * Fieldless request payload whose response factory returns a StorageInfoRes, tying the query to
 * that result type.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class StorageInfoReq extends JsonRequest2 {

    @Override
    public JsonPayload2 newResPayload() {
        return new StorageInfoRes();
    }

    @Override
    public int valid() {
        return 0;
    }
}
