package com.cydalin.spotmau.coredev.coap.extend;

import org.eclipse.californium.core.CoapResponse;

/**
 * Outcome of a CoAP request: the response, or a failure code (-1 rejected, 1000 timed out).
 */
public interface ResponseCallback {

    void onLoad(CoapResponse response);

    void onFailure(int code);
}
