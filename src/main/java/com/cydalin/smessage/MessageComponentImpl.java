/*
 * Registers the message module with the component framework as a MessageComponent. The manager it
 * hands out comes from MessageMaster's lazy accessor, and the lifecycle hooks do no work.
 */
package com.cydalin.smessage;

import com.cydalin.smessage.api.MessageComponent;
import com.cydalin.smessage.api.MessageManager;
import com.cydalin.smessage.messaging.MessageMaster;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;

/**
 * attach, onDetach and init are all no-ops. getMessageManager delegates to MessageMaster.Companion.
 */
public final class MessageComponentImpl implements MessageComponent {
    @Override
    public MessageManager getMessageManager() {
        // Each call goes back to the accessor; nothing is cached in this class.
        return MessageMaster.Companion.getInstanceLazy();
    }

    @Override
    public void attachContext(ComponentContext context) {
    }

    @Override
    public void onDetach(ComponentContext context) {
    }

    @Override
    public void initialize() {
    }
}
