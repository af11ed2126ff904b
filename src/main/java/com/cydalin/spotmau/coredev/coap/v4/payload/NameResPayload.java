package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;

/**
 * set or get  name response in v4 payload
 */
public class NameResPayload extends JsonPayload2 {
    /**
     * Reply type for NamePayload.
     */
    public String sk;
    public int t;
}
