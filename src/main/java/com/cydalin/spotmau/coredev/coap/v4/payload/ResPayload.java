/*
 * Response body for file list requests, carrying the two int fields tc and uc.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;

public class ResPayload extends JsonPayload2 {
    public int tc;
    public int uc;
}
