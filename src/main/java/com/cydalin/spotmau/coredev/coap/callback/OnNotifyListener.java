/*
 * Single-method callback that receives a CoapMessage as a notification.
 */
package com.cydalin.spotmau.coredev.coap.callback;

import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;

public interface OnNotifyListener {
    void onNotify(CoapMessage remote);
}
