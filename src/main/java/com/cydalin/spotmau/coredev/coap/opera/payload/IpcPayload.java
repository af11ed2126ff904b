/*
 * Request payload carrying one id that the constructor copies into both ipc_id and p2p_id; valid
 * always reports 0, and responses are read into a plain JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.opera.payload;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.json.JsonPayload2;

public class IpcPayload extends JsonRequest2 {

    public String ipc_id;

    public String p2p_id;

    public IpcPayload(String id) {
        this.ipc_id = id;
        this.p2p_id = this.ipc_id;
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
