/*
 * Callback interface through which device state update notifications arrive as CNotification.
 */
package com.cydalin.core.coap.interfaces;

import com.cydalin.core.coap.bean.CNotification;

public interface OnDevStateListener {
    void onDevStateUpdated(CNotification devNofity);
}
