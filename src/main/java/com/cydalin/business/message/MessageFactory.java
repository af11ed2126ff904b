/*
 * Hands out the two message managers. The local manager comes from its own shared instance, built
 * on the application context. The cloud manager is created on first request, kept in a static
 * field and reused after that.
 */
package com.cydalin.business.message;

import com.cydalin.business.message.impl.CloudMsgManager;
import com.cydalin.business.message.impl.MessageManager;
import com.cydalin.business.message.interfaces.ICloudMsgManager;
import com.cydalin.business.message.interfaces.IMessageManager;
import com.cydalin.main.AppContext;

public class MessageFactory {

    private static ICloudMsgManager mCloudMsgManager;

    public static IMessageManager getMessageManager() {
        return MessageManager.getInstance(AppContext.getInstance().getApplication());
    }

    public static ICloudMsgManager getCloudMsgManager() {
        if (mCloudMsgManager == null) {
            mCloudMsgManager = new CloudMsgManager();
        }
        return mCloudMsgManager;
    }


}
