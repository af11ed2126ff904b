/*
 * Reply that holds total_cap and used_cap; DelVideosReqPayload reads its response into this class.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class CapacityRes extends JsonPayload2 {
    public int total_cap;
    public int used_cap;

}
