/*
 * Contract for a component that sends commands and is bound to the queue that owns them.
 */
package com.cydalin.spotmau.coredev.command.interfaces;

import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.CommandQueue;

/**
 * 命令到达后，具体处理过程。
 */
public interface CommandProcessor {

    /**
     * 发送命令
     * @param command
     */
    void send(Command command);

    void setManager(CommandQueue manager);
}
