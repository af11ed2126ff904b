/*
 * Request payload for subscribing one session across several devices, carrying session id and
 * time, the client's address and a one-byte mode; its response factory returns a BatchSubRes.
 * Neither constructor sets dev_ids, so it stays null until assigned directly.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.core.hal.bean.AdapterType;

import java.util.List;

public class BatchSubReq extends JsonRequest2 {
    public byte app_mode;
    public List<String> dev_ids;
    public String sess_id;
    public short sess_time;
    public short app_port;
    public String app_ip;

    /**
     * Calling equals on the AdapterType.Remote constant means a null remote does not throw and
     * simply falls into the 1 case.
     */
    public BatchSubReq(String sessId, short sessionTime, short client_port, String client_ip, AdapterType remote) {
        this.sess_id = sessId;
        this.sess_time = sessionTime;
        this.app_port = client_port;
        this.app_ip = client_ip;
        // 2 for remote adapters, 1 otherwise
        this.app_mode = (byte) (AdapterType.Remote.equals(remote) ? 2 : 1);
    }

    public BatchSubReq(String sessId, short sessionTime, short client_port, String client_ip, byte mode) {
        this.sess_id = sessId;
        this.sess_time = sessionTime;
        this.app_port = client_port;
        this.app_ip = client_ip;
        this.app_mode = mode;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new BatchSubRes();
    }

    @Override
    public String toString() {
        return "BatchSubReq{" +
                "app_mode=" + app_mode +
                ", sess_id='" + sess_id + '\'' +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
