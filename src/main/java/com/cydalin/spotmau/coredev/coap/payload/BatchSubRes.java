/*
 * Response payload listing device ids as strings; toString prints the list, or null when unset.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

import java.util.List;

public class BatchSubRes extends JsonPayload2 {
    public List<String> dev_ids;

    @Override
    public String toString() {
        return "BatchSubRes{" +
                "dev_ids=" + dev_ids +
                '}';
    }
}
