/*
 * Callback, added via MessageManager.addMessageListener, that receives loaded AdMessage lists.
 */
package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.AdMessage;

import java.util.ArrayList;

public abstract interface MessageLoadListener {

    public abstract void onMessagesLoaded(ArrayList<AdMessage> messages);
}
