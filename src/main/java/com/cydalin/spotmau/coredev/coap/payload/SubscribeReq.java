/*
 * Request payload for a single subscription: session id and time, client port and address, and a
 * one-byte mode, all set by the one constructor, port before address. Its response factory returns
 * a plain JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class SubscribeReq extends JsonRequest2 {

    public byte app_mode;
    public String sess_id;
    public short sess_time;
    public short app_port;
    public String app_ip;

    public SubscribeReq(String sessId, short sessionTime, short client_port, String client_ip, byte mode) {
        this.sess_id = sessId;
        this.sess_time = sessionTime;
        this.app_port = client_port;
        this.app_ip = client_ip;
        this.app_mode = mode;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        // Prints all five fields, unlike BatchSubReq, which shows only mode and session id.
        return "CSubscribeReq [sess_id=" + sess_id + ", sess_time=" + sess_time + ", app_port=" + app_port
                + ", app_ip=" + app_ip + ", app_mode=" + app_mode + "]";
    }

    @Override
    public int valid() {
        return 0;
    }
}
