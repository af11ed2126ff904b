/*
 * Callback that receives a command together with the reply delivered for it.
 */
package com.cydalin.spotmau.coredev.command.interfaces;

import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;

public interface ReplyListener {
    void onReply(Command command, Reply reply);
}
