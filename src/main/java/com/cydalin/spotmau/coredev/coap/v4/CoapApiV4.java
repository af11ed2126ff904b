package com.cydalin.spotmau.coredev.coap.v4;

import com.cydalin.spotmau.coredev.coap.BaseCoapApi;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

/**
 * Command set of the devices that speak CoAP protocol version 4; their own commands are built on
 * the V4 paths by the devices themselves, the shared ones come from BaseCoapApi.
 */
public class CoapApiV4 extends BaseCoapApi {

    public CoapApiV4(DeviceBase device) {
        super(device);
    }
}
