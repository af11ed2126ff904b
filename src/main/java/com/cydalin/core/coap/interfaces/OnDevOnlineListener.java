/*
 * Callback interface through which device online notifications arrive as CNotification.
 */
package com.cydalin.core.coap.interfaces;

import com.cydalin.core.coap.bean.CNotification;

public interface OnDevOnlineListener {
    void onDevOnline(CNotification devNofity);
}
