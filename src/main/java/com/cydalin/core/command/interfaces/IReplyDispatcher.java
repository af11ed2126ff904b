/*
 * Hands a Reply, paired with its Commond, to whoever receives replies.
 */
package com.cydalin.core.command.interfaces;

import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;

public interface IReplyDispatcher {

    void dispathReply(Commond commond, Reply reply);
}
