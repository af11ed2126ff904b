/*
 * Service component contract adding one member, which returns the MessageManager.
 */
package com.cydalin.smessage.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

public abstract interface MessageComponent extends ServiceComponent {
    public abstract MessageManager getMessageManager();
}
