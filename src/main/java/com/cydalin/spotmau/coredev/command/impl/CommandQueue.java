/*
 * Sends each command over the channel that matches its adapter type, and turns successful replies
 * into typed payloads before passing them to the owning queue's sink. send checks the command and
 * picks CommandDispatcher or BluetoothTransferControl. It then either sends and waits for a reply
 * through a callback, or sends and finishes at once. Replies come back through that callback or
 * through accept, which both channels call as a response filter, and both paths end in
 * deliverResponse. setManager must be called before any send or reply, because accept and
 * deliverResponse read the manager field.
 */
package com.cydalin.spotmau.coredev.command.impl;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.CommandProcessor;
import com.cydalin.spotmau.coredev.command.interfaces.CommandSender;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.dispatch.BluetoothTransferControl;
import com.cydalin.spotmau.coredev.hal.dispatch.CommandDispatcher;

/**
 * 发送请求队列并处理响应。
 */
public class CommandQueue implements CommandProcessor, CommandSender.ResponseFilter {

    private static final String TAG = "CmdQueue";

    // 命令管理器
    private com.cydalin.spotmau.coredev.command.CommandQueue commandManager;

    /**
     * Registers this object with both channel singletons so their incoming replies reach accept;
     * setManager has to follow before any reply arrives.
     */
    public CommandQueue() {

        CommandDispatcher.getInstance().setCallback(this);
        BluetoothTransferControl.getInstance().setListener(this);
    }

    /**
     * 根据命令的通道类型，选择发送端。
     * @param command
     * @return
     */
    private CommandSender selectSender(Command command) {
        // LocalWifi, Remote and Auto all go through CommandDispatcher and Bluetooth goes through
        // BluetoothTransferControl; any other type falls out of the switch as null.
        switch (command.getAdapterType()) {
            case LocalWifi:
            case Remote:
            case Auto:
                return CommandDispatcher.getInstance();
            case Bluetooth:
                return BluetoothTransferControl.getInstance();
        }
        return null;
    }

    @Override
    public void send(Command command) {

        // An invalid command is answered here with error code 1001 and never reaches a channel.
        if (!command.isValid()) {
            deliverResponse(command, new Reply(1001, command.getMessageId(), command.getDeviceId()));
            return;
        }

        CommandSender sender = selectSender(command);
        // With no sender the command is finished, but no reply is delivered to it.
        if (sender == null) {
            SpLogger.logWarn(TAG, "no appropriate sender");
            command.finish();

            return;
        }

        command.markSent();
        try {
            // CON commands always wait for a reply; every other type is decided in sendOrDefer.
            switch (command.getType()) {
                case CON:
                    sendWith(command, sender);
                    break;
                default:
                    sendOrDefer(command, sender);

                    break;
            }
        } catch (Exception e) {
            SpLogger.logWarn(TAG, command.getMessageId() + " send err=" + e);
            deliverResponse(command, new Reply(-1, command.getMessageId(), command.getDeviceId()));
        }

    }

    /**
     * sticky命令异步发送，否则直接发送后结束。
     * @param command
     */
    private void sendOrDefer(final Command command, final CommandSender sender) {


        // Sticky commands wait for a reply like CON; non-sticky ones are sent synchronously and
        // finished at once, with no reply delivered.
        if (command.isSticky()) {
            sendWith(command, sender);
        } else {
            sender.sendCommand(command);
            command.finish();
        }
    }

    @Override
    public boolean accept(Reply reply) {

        // Replies are matched to pending commands by message id; an unknown id is logged and
        // reported as not accepted.
        Command command = commandManager.getCommand(reply.messageId);
        if (command == null) {
            SpLogger.logWarn(TAG, "no cmd#" + reply.messageId);
            return false;
        }

        deliverResponse(command, reply);

        return true;
    }

    private void sendWith(final Command command, CommandSender sender) {

        // The callback ignores the error argument and passes the result on as it is; the adapter
        // type returned by the sender, not the command's own type, picks the timeout below.
        AdapterType adapterType = sender.sendCommandAsync(command, new ResultCallback<Reply>() {
            @Override
            public void onResultCallback(int error, Reply result) {
                deliverResponse(command, result);

            }
        });

        // Each channel reads a different field: Bluetooth uses delay, LocalWifi uses ttl and
        // Remote uses replyTimeout. Only positive values override, so a ttl of 0 over LocalWifi
        // keeps the existing timeout, and any other type changes nothing.
        switch (adapterType) {
            case Bluetooth:
                if (command.getDelay() > 0) {
                    command.setTimeoutMillis(command.getDelay());
                }
                break;
            case LocalWifi:
                if (command.getTtl() > 0) {
                    command.setTimeoutMillis(command.getTtl());
                }
                break;
            case Remote:
                if (command.getReplyTimeout() > 0) {
                    command.setTimeoutMillis(command.getReplyTimeout());
                }
                break;
        }
    }

    /**
     * 传递reply到APP。
     * @param command
     * @param reply
     */
    private void deliverResponse(Command command, Reply reply) {

        // 将JsonPayload转换为JsonPayload2对象，如果是success&&res_payload有数据
        if (reply.isSuccess()
                && reply.payload != null
                && reply.payload.rawData != null) {
            // Only successful replies that carry raw data are converted; failures and empty
            // payloads pass through unchanged.
            JsonPayload2 resPayload = null;
            if (command.getPayload() != null
                    && command.getPayload().newResPayload() != null) {
                resPayload = (JsonPayload2) command.getPayload().newResPayload().fromJson(reply.payload.rawData);
            }

            // If the command has no response type, or parsing gives null, an empty JsonPayload2 is
            // used so the reply payload is always a JsonPayload2.
            if (resPayload == null) {
                SpLogger.logDebug(TAG, "cmd#"+command.getMessageId()+" no respayload");
                resPayload = new JsonPayload2();
            }

            // The raw text is copied onto the new payload so receivers can still read the unparsed
            // data.
            resPayload.rawData = reply.payload.rawData;

            reply.payload = resPayload;
        }

        commandManager.getSink().dispatch(command, reply);

    }

    @Override
    public void setManager(com.cydalin.spotmau.coredev.command.CommandQueue manager) {
        commandManager = manager;
    }
}
