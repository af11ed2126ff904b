/*
 * Gson TypeToken subclass whose generic superclass lets getType() report EMessageResp for parsing
 * getMessageList replies.
 */
package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.EMessageResp;

class MessageListTypeToken extends TypeToken<EMessageResp> {
    final MessageListResponseListener owner;

    MessageListTypeToken(MessageListResponseListener owner)
    {
        super();
        this.owner = owner;
    }
}
