/*
 * Callbacks registered through MessageManager.addEventListener for a finished sync, updated
 * contact lists and newly received notices.
 */
package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;

import java.util.ArrayList;

public abstract interface MessageEventListener {

    public abstract void onSyncFinished();

    public abstract void onMessagesUpdated(ArrayList<SMessageContact> contacts);

    public abstract void onNoticesReceived(ArrayList<SMessage> messages);
}
