/*
 * Singleton command sender over the Bluetooth link: outgoing commands are sent encrypted through
 * BluetoothManager only once its identity check has passed, and incoming Bluetooth data is parsed
 * as CoAP and routed. Incoming replies go to the cloud through GpbClient (event-record or
 * user_id=1 queries), to the ResponseFilter (responses), to CommandDispatcher (device attribute
 * notifications), or to commands stored earlier by registerCommand, keyed by URI, for OTA and
 * related request chains. Most stored commands are removed once the step that finishes them
 * arrives. Data arriving from the GPB side through onData is rewrapped as a command and sent over
 * Bluetooth.
 */
package com.cydalin.spotmau.coredev.hal.dispatch;

import com.cydalin.common.json.JsonRequest2;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.GpbClient;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.CommandSender;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapPayload;
import com.cydalin.core.hal.bean.AdapterType;

import java.util.HashMap;

public class BluetoothTransferControl implements CommandSender, IGpbClient.DataListener, BluetoothManager.DataListener {

    private CommandSender.ResponseFilter listener;
    /**
     * Pending commands keyed by URI; registering a second command with the same URI replaces the
     * first. Plain HashMap with no locking, shared by registerCommand and the receive path.
     */
    private HashMap<String, Command> commands = new HashMap<>();

    private BluetoothTransferControl() {
    }

    public static BluetoothTransferControl getInstance() {
        return SingletonHolder.instance;
    }

    public void registerCommand(Command cmd){
        commands.put(cmd.getUri(),cmd);
    }

    @Override
    public AdapterType sendCommandAsync(Command cmd, final ResultCallback<Reply> callback) {
        // Without a callback nothing is sent at all, yet the adapter type is still returned.
        if (callback == null) {
            return AdapterType.Bluetooth;
        }

        // 未认证成功
        if (!BluetoothManager.getInstance().isIdentityValidated()) {
            SpLogger.logWarn("BluetoothTransferControl", "蓝牙未认证成功, connected=" + BluetoothManager.getInstance().isConnected());
            // The failure is delivered at once with code 19 and the command's message id; the
            // command is not sent.
            callback.onResultCallback(19, new Reply(19, cmd.getMessageId()));
            return AdapterType.Bluetooth;
        }

        SpLogger.logDebug("BluetoothTransferControl", "send=" + cmd);
        // The command type's ordinal is passed as the method; the callback is only used here when
        // the request data is missing.
        sendBluetoothCommand(cmd, cmd.getType().ordinal(), callback);
        return AdapterType.Bluetooth;
    }

    @Override
    public AdapterType sendCommand(Command cmd) {
        // 未认证成功
        if (!BluetoothManager.getInstance().isIdentityValidated()) {
            SpLogger.logWarn("BluetoothTransferControl", "蓝牙未认证成功, connected=" + BluetoothManager.getInstance().isConnected());
            return AdapterType.Bluetooth;
        }

        SpLogger.logDebug("BluetoothTransferControl", "send=" + cmd);
        // Fire-and-forget commands always go out as the NON type with no callback.
        sendBluetoothCommand(cmd, Command.Type.NON.ordinal(), null);
        return AdapterType.Bluetooth;
    }

    private void sendBluetoothCommand(Command cmd, int method, final ResultCallback<Reply> callback) {
        // A command with no request data is never sent; a callback, if given, gets code 1050.
        if (cmd.getRequestData() == null) {
            if (callback != null) {
                callback.onResultCallback(1050, new Reply(1050, cmd.getMessageId()));
            }
            SpLogger.logWarn("BluetoothTransferControl", "sendBluetoothCommand: reply==null");
            return;
        }
        // The caller's callback is not passed on to BluetoothManager.
        BluetoothManager.getInstance().sendEncrypted(cmd.getRequestData(), method, null);
    }

    @Override
    public void onData(byte[] data, String mac) {
        try {
            CoapPayload payload = CoapManager.getInstance().parseCoapPayload(data);
            // Only payloads whose path plus query contains pi= are forwarded; all others are
            // dropped silently.
            String uriWithQuery = payload.getCoapClient().path + payload.getCoapClient().queryString();
            if (uriWithQuery == null || !uriWithQuery.contains("pi=")) {
                return;
            }
            SpLogger.logDebug("BluetoothTransferControl", "receive from #remote#" + mac + "-" + payload);

            // A fresh command carries the parsed payload; the cast expects a JsonRequest2, and a
            // failing cast ends in the catch below.
            Command cmd = new Command.CommandBuilder().build();
            cmd.setPayload((JsonRequest2) payload.getPayload());
            // 未认证成功
            if (!BluetoothManager.getInstance().isIdentityValidated()) {
                SpLogger.logWarn("BluetoothTransferControl", "蓝牙未认证成功, status=" + BluetoothManager.getInstance().isConnected());
                return;
            }
            sendBluetoothCommand(cmd, Command.Type.NON.ordinal(), null);
        } catch (Exception e) {
            SpLogger.logWarn("BluetoothTransferControl", mac + " " + e);
        }
    }

    public void setListener(CommandSender.ResponseFilter filter) {
        this.listener = filter;
    }

    @Override
    public void onDataReceived(byte[] data) {
        SpLogger.logDebug("BluetoothTransferControl", "-------onBluetoothReceived ----");
        Reply reply = CoapManager.getInstance().parseReply(data);
        // Event-record and user_id=1 queries are checked first, so such a reply goes to the cloud
        // even when it is also a response.
        if (reply != null && !TextUtils.isEmpty(reply.query) && (reply.query.contains("ti=event_recr") || reply.query.contains("user_id=1"))) {
            SpLogger.logDebug("BluetoothTransferControl", "onBluetoothReceived : send to cloud == " + reply);
            sendBluetoothProxyCommand(reply);
        } else if (reply != null) {
            if (reply.isResponse) {
                SpLogger.logDebug("BluetoothTransferControl", "onBluetoothReceived: local response == " + reply);
                // A null listener counts as accepted; only a listener that rejects the reply leads
                // to the error log.
                if (listener == null || listener.accept(reply)) {
                } else{
                    SpLogger.logError("BluetoothTransferControl", "no find cmd");
                }
            } else {
                if (!TextUtils.isEmpty(reply.uri)) {
                    // Attribute notifications are passed on as the raw bytes, with the reply's
                    // device id and the Bluetooth adapter type.
                    if (CoapPath.V4_NOTIFY_DEV_ATTR.getPath().equals(reply.uri)) {
                        SpLogger.logDebug("BluetoothTransferControl", "onBluetoothReceived: local XUI == " + reply);
                        CommandDispatcher.getInstance().handleRemoteData(data, reply.deviceId, AdapterType.Bluetooth);
                        return;
                    }
                    SpLogger.logDebug("BluetoothTransferControl", "onBluetoothReceived: local request == " + reply);

                    // A V4_DEV_OTA_OVER request completes and removes the stored V4_NTF_DEV_OTA
                    // command; a V4_DEV_OTA_OPKG request completes and removes the stored
                    // V4_DEV_OTA_OVER command if present, otherwise it delivers to the stored
                    // V4_DEV_OTA_OPKG command and keeps it registered.
                    if(CoapPath.V4_DEV_OTA_OVER.getPath().equals(reply.uri) && commands.get(CoapPath.V4_NTF_DEV_OTA.getPath())!= null){
                        commands.get(CoapPath.V4_NTF_DEV_OTA.getPath()).deliverReply(reply);
                        commands.remove(CoapPath.V4_NTF_DEV_OTA.getPath());
                    }else if(CoapPath.V4_DEV_OTA_OPKG.getPath().equals(reply.uri)){
                        if(commands.get(CoapPath.V4_DEV_OTA_OVER.getPath())!= null){
                            commands.get(CoapPath.V4_DEV_OTA_OVER.getPath()).deliverReply(reply);
                            commands.remove(CoapPath.V4_DEV_OTA_OVER.getPath());
                        }else   if(commands.get(CoapPath.V4_DEV_OTA_OPKG.getPath())!= null){
                            commands.get(CoapPath.V4_DEV_OTA_OPKG.getPath()).deliverReply(reply);
                        }else{
                            SpLogger.logError("BluetoothTransferControl", "unknown bluetooth request !!! ");
                        }
                    }
                    else if(CoapPath.V4_DEV_OTA_UPGRADE_END.getPath().equals(reply.uri) && commands.get(CoapPath.V4_DEV_OTA_OPKG.getPath())!= null){
                        commands.get(CoapPath.V4_DEV_OTA_OPKG.getPath()).deliverReply(reply);
                        commands.remove(CoapPath.V4_DEV_OTA_OPKG.getPath());
                    }else if(CoapPath.V4_DEV_OPS_NTF.getPath().equals(reply.uri) && commands.get(CoapPath.V4_DEV_OPS_DIS.getPath())!= null){
                        commands.get(CoapPath.V4_DEV_OPS_DIS.getPath()).deliverReply(reply);
                        commands.remove(CoapPath.V4_DEV_OPS_DIS.getPath());
                    }else if(CoapPath.V4_DEV_OPS_NIFP.getPath().equals(reply.uri) && commands.get(CoapPath.V4_REQ_DEV_CGS_ULFS.getPath())!= null){
                        // For V4_DEV_OPS_NIFP the stored V4_REQ_DEV_CGS_ULFS command is marked
                        // sent with a 20 000 ms timeout and given the reply through onReply, but
                        // it stays registered, so later V4_DEV_OPS_NIFP requests reach it again.
                        Command cmd = commands.get(CoapPath.V4_REQ_DEV_CGS_ULFS.getPath());
                        cmd.markSent();
                        cmd.setTimeoutMillis(20 * 1000);
                        commands.get(CoapPath.V4_REQ_DEV_CGS_ULFS.getPath()).onReply(reply);
                    }else{
                        SpLogger.logError("BluetoothTransferControl", "unknown bluetooth request !!! ");
                    }

                }
            }
        }
    }

    private void sendBluetoothProxyCommand(Reply reply) {
        // Nothing is sent while the GPB client is not logged in; the reply is dropped with a
        // warning.
        if (!GpbClient.getInstance().isLoggedIn()) {
            SpLogger.logWarn("BluetoothTransferControl", "sendBluetoothProxyCommand: 未登录");
            return;
        }

        if (reply == null) {
            SpLogger.logWarn("BluetoothTransferControl", "sendBluetoothProxyCommand: reply==null");
            return;
        }

        try {
            // The proxy command reuses the reply's own message id; build or send errors are logged
            // and swallowed.
            byte[] buffer = CoapManager.getInstance().buildProxyCommand(reply.messageId, reply);
            GpbClient.getInstance().send(buffer);
        } catch (Exception e) {
            SpLogger.logError("BluetoothTransferControl", "sendBluetoothProxyCommand: err=" + e.toString());
        }
    }

    /**
     * JVM class initialization creates the single instance once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final BluetoothTransferControl instance = new BluetoothTransferControl();
    }
}
