/*
 * Request payload carrying a list of device ids; its response factory yields a BatchQueryRes,
 * whose data field is a string-to-string map.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.List;

public class BatchQueryReq extends JsonRequest2 {
    public List<String> dev_ids;

    public BatchQueryReq(List<String> devIds) {
        this.dev_ids = devIds;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new BatchQueryRes();
    }

    @Override
    public String toString() {
        return "BatchQueryReq{" +
                "dev_ids=" + dev_ids +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
