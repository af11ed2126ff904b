/*
 * Request that sends a device id with a params array asking for dev_sn. newResPayload pairs it
 * with DevSnResponse.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class DevSnRequest extends JsonRequest {
    public static final String TAG = "j";
    public String device_id;
    /**
     * Initialised per instance, so each request carries its own array holding the single name
     * dev_sn.
     */
    public String[] params = {"dev_sn"};


    @Override
    public JsonPayload2 newResPayload() {
        return new DevSnResponse();
    }

}
