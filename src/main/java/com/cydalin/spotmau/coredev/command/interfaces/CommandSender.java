/*
 * Two ways a channel sends a command, each returning the adapter type actually used;
 * ResponseFilter lets a channel offer incoming replies to a receiver.
 */
package com.cydalin.spotmau.coredev.command.interfaces;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.core.hal.bean.AdapterType;

/**
 * CommandQueue获取指令后，经过CommandSender通过具体的通道，发送给设备。
 */
public interface CommandSender {

    /**
     * 同步发送Command。
     * @param command
     * @return 使用的通道类型
     */
    AdapterType sendCommand(Command command);

    /**
     * 异步发送Command。
     * @param command
     * @param resultCallback
     * @return 使用的通道类型
     */
    AdapterType sendCommandAsync(Command command, ResultCallback<Reply> resultCallback);


    /**
     * In CommandQueue, accept returns true only when a pending command matches the reply's message
     * id.
     */
    interface ResponseFilter {
        boolean accept(Reply reply);
    }
}
