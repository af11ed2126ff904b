/*
 * Single-method callback that receives a CoapMessage as a reply.
 */
package com.cydalin.spotmau.coredev.coap.callback;

import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;

public interface OnReplyListener {
    void onReply(CoapMessage msg);
}
