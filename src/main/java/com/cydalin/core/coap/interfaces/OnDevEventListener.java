/*
 * Callback interface through which device event notifications arrive as CNotification.
 */
package com.cydalin.core.coap.interfaces;

import com.cydalin.core.coap.bean.CNotification;

public interface OnDevEventListener {
    void onDevEventNotified(CNotification devNofity);
}
