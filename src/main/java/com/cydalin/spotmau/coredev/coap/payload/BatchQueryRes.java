/*
 * Response payload whose only field is a string-to-string map.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

import java.util.Map;

public class BatchQueryRes extends JsonPayload2 {
    public Map<String, String> data;

    @Override
    public String toString() {
        return "BatchQueryRes{" +
                "data=" + (data == null ? "null" : data.keySet()) +
                '}';
    }
}
