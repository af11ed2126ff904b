/*
 * Single entry point through which a reply reaches the command that requested it.
 */
package com.cydalin.spotmau.coredev.command.interfaces;

import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;

/**
 * Reply分发给调用端使用。
 */
public interface ReplyDispatcher {

    void dispatch(Command command, Reply reply);
}
