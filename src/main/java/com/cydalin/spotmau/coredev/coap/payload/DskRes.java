/*
 * Reply that holds the dsk string; SnoPayload reads its response into this class.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class DskRes extends JsonPayload2 {
    public String dsk;
}
