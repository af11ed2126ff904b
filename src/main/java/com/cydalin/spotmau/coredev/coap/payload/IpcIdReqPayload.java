/*
 * Request that carries one ipc_id string set by the constructor, with no field checks and a bare
 * JsonPayload2 as reply.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class IpcIdReqPayload extends JsonRequest2 {
    public String ipc_id;

    public IpcIdReqPayload(String ipc_id) {
        this.ipc_id=ipc_id;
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
