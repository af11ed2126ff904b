/*
 * Callback for loadMessagesByType, receiving SMessageContact lists.
 */
package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.SMessageContact;

import java.util.ArrayList;

public interface OfflineMessageListener {

    public void onOfflineMessages(ArrayList<SMessageContact> contacts);
}
