/*
 * Wi-Fi settings payload of SSID, password and a nullable Integer em, using the parent's response
 * factory.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class WifiConfigPayload extends EmptyReqPayload {
    public String ssid;
    public String pwd;
    public Integer em;

    @Override
    public JsonPayload2 newResPayload() {
        return super.newResPayload();
    }
}
