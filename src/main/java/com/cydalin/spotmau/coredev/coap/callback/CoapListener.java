/*
 * Nests ResultHandler in a DeviceEventListener subtype: it gets a device and body on success, a
 * device, code and message on error, and bare messages.
 */
package com.cydalin.spotmau.coredev.coap.callback;

import com.cydalin.spotmau.coredev.api.DeviceEventListener;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public interface CoapListener extends DeviceEventListener {
    public interface ResultHandler {
        void onResult(DeviceBase dev, String body);

        void onError(DeviceBase dev, int code, String message);

        void onMessage(String message);
    }
}
