/*
 * Routes outgoing Commands to a device and dispatches incoming remote data. sendCommandAsync and
 * sendCommand first check the network, then resolveAdapter picks LocalWifi, Remote or None.
 * sendLocal sends through CoapManager, and sendRemote sends through the GPB client, whose send
 * method depends on the CoAP version. Incoming bytes enter through onData into handleRemoteData:
 * CoAP responses go to the ResponseFilter callback, and requests go to dispatchRemoteRequest,
 * which fans them out by URI path to four listeners and then acknowledges confirmable ones.
 * setCallback should run before remote responses arrive; otherwise the null callback throws inside
 * handleRemoteData, and that exception is only logged.
 */
package com.cydalin.spotmau.coredev.hal.dispatch;

import android.app.Application;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.communication.gpb.api.EndPointType;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.CoapClientInfo;
import com.cydalin.exception.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.callback.OnEventListener;
import com.cydalin.spotmau.coredev.coap.callback.OnNotifyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnStatusListener;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapPayload;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.opera.CoapProxyRequest;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.coap.v4.V4Request;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.CommandSender;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiAdapter;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.spotmau.main.App;

import app.service.ServiceLocator;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;

/**
 * 消息的下发、转发和分发（状态、命令）
 */
public class CommandDispatcher implements CommandSender, IGpbClient.DataListener {

    /**
     * Created lazily on the first getInstance call and kept in a static field.
     */
    private static CommandDispatcher instance;
    /**
     * Taken once, when the dispatcher is constructed, from the CoapManager singleton.
     */
    private CoapManager coapClient = CoapManager.getInstance();

    public static CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    /**
     * Receives every Reply parsed from a remote CoAP response; handleRemoteData calls it without a
     * null check.
     */
    private CommandSender.ResponseFilter callback; //本地响应回调
    /**
     * Each listener is optional, and dispatchRemoteRequest skips a null one. State and attribute
     * paths go to stateListener, the online path goes to onlineListener, event paths go to
     * notifyListener, and all other paths go to msgListener.
     */
    private OnNotifyListener stateListener;
    private OnEventListener onlineListener;
    private OnReplyListener notifyListener;
    private OnStatusListener msgListener;

    /**
     * Needs the device's LocalWifi channel; without it the listener gets code 1001 and nothing is
     * sent. Every failure path calls the listener only when it is non-null, so sendCommand's
     * fire-and-forget calls just log.
     */
    private void sendLocal(final Command command, final ResultCallback<Reply> listener) {
        LocalWifiAdapter adapter = (LocalWifiAdapter) command.getDevice()
                .getChannel(AdapterType.LocalWifi);
        if (adapter == null) {
            if (listener != null)
                listener.onResultCallback(1001,
                        new Reply(1001, command.getMessageId()));
            return;
        }
        // The command's own option object is changed in place, so the command keeps the local
        // host, port and timeout afterwards.
        CoapClientInfo request = command.getOption();
        request.host = adapter.ip;
        // The adapter port is written into observeSeq, the field this request uses for it.
        request.observeSeq = adapter.port;
        request.timeoutMillis = command.getTtl();

        try {
            coapClient.sendWithCallback(command.getMessageId(), request, command.getPayload(),
                    new ResultCallback<CoapResponse2>() {
                        @Override
                        public void onResultCallback(int ec, CoapResponse2 rsp) {
                            // A null response becomes a Reply holding only ec; otherwise the
                            // response is converted and tagged LocalWifi so callers know which
                            // route answered.
                            Reply reply;
                            if (rsp == null) {
                                reply = new Reply(ec, command.getMessageId());
                            } else {
                                reply = CoapUtils.toCommand(rsp);
                                reply.adapterType = AdapterType.LocalWifi;
                            }
                            SpLogger.logDebug("NetTest", "receive #local# id=" + command.getMessageId() + " res=" + reply.errorCode);
                            if (listener != null)
                                listener.onResultCallback(ec, reply);
                        }
                    }
            );
        } catch (ExpiredKeyException e) {
            SpLogger.logError("NetTest", command.getMessageId() + "send cmd err=" + e);
            if (listener != null)
                listener.onResultCallback(e.getStatus(),
                        new Reply(e.getStatus(), command.getMessageId()));
        } catch (BaseRuntimeException e) {
            SpLogger.logError("NetTest", command.getMessageId() + "send cmd err=" + e);
            if (listener != null)
                listener.onResultCallback(e.getStatus(),
                        new Reply(e.getStatus(), command.getMessageId()));
        } catch (Exception e) {
            SpLogger.logError("NetTest", command.getMessageId() + "send remote cmd err=" + e);
            if (listener != null)
                listener.onResultCallback(-1, new Reply(-1, command.getMessageId()));
        }
    }

    /**
     * Needs a Remote channel on the device (1001 otherwise) and a connected GPB client (1211
     * otherwise). On success no listener call happens here; a later answer from the remote side
     * arrives through onData and the ResponseFilter callback.
     */
    private void sendRemote(Command command, final ResultCallback<Reply> listener) {
        if (!command.getDevice().hasChannel(AdapterType.Remote)) {
            if (listener != null)
                listener.onResultCallback(1001,
                        new Reply(1001, command.getMessageId()));
            return;
        }
        IGpbClient gpbClient = ServiceLocator.getGpbClient();
        if (!gpbClient.isConnected()) {
            if (listener != null)
                listener.onResultCallback(1211,
                        new Reply(1211, command.getMessageId()));
            return;
        }
        CoapClientInfo request =
                command.getOption();

        // Before serializing, remote sends replace the device address with this fixed host and
        // port and clear enabled.
        request.host = "10.10.10.10";
        request.observeSeq = 8090;
        request.enabled = false;
        try {
            // Serialization happens before the version switch, so all three transports carry the
            // same bytes.
            byte[] data = CoapManager.getInstance().serializeRequest(command.getMessageId(), request, command.getPayload());
            // 按协议版本选择远程发送方式
            int coapVersion = request.coapVersion;
            // Version 3 sends an addressed message from the logged-in user (as XUI) to requestId
            // (as DEVICE). Version 4 sends the bare bytes with no addressing. Any other value, for
            // example 2, falls to sendRaw keyed by requestId.
            switch (coapVersion) {
                case 3:
                    LoginInfo authInfo = gpbClient.getLoginInfo();
                    // Without login info there is no sender id to address version 3 messages from,
                    // so the call fails with 1001 before sending.
                    if (authInfo == null) {
                        SpLogger.logDebug("NetTest", "send remote cmd ==USER NULL==");
                        if (listener != null)
                            listener.onResultCallback(1001,
                                    new Reply(1001, command.getMessageId()));
                        return;
                    }
                    gpbClient.sendMessage(authInfo.getFullId(),
                            EndPointType.XUI,
                            request.requestId,
                            EndPointType.DEVICE,
                            request.secure,
                            data);
                    break;
                case 4:
                    gpbClient.send(data);
                    break;
                default:
                    gpbClient.sendRaw(request.requestId, request.secure, data);
                    break;
            }
        } catch (BaseRuntimeException e) {
            SpLogger.logError("NetTest", command.getMessageId() + "send remote cmd err=" + e);
            if (listener != null)
                listener.onResultCallback(e.getStatus(),
                        new Reply(e.getStatus(), command.getMessageId()));
        } catch (Exception e) {
            SpLogger.logError("NetTest", command.getMessageId() + "send remote cmd err=" + e);
            if (listener != null)
                listener.onResultCallback(-1, new Reply(-1, command.getMessageId()));
        }
    }


    /**
     * 异步发送，结果通过回调返回
     */
    @Override
    public AdapterType sendCommandAsync(Command command, final ResultCallback<Reply> listener) {
        // A null listener returns None without sending anything; sendCommand is the path for
        // callers that want no callback.
        if (listener == null) return AdapterType.None;
        Application app = App.getInstance().getApplication();
        // The network is checked before any device lookup; with no network the listener gets 1002
        // immediately.
        if (!NetworkUtils.isNetworkAvailable(app)) {
            SpLogger.logWarn("NetTest", "net unavailable0-" + command.getMessageId());
            listener.onResultCallback(1002,
                    new Reply(1002, command.getMessageId(), command.getDeviceId()));
            return AdapterType.None;
        }
        // The device may be absent from DeviceCenter. resolveAdapter then returns None unless the
        // command is a retransmit, which leads to code 1050 below.
        AdapterType routedAdapter = resolveAdapter(command, DeviceCenter.getInstance().getDevice(command.getDeviceId()));
        SpLogger.logDebug("NetTest", "send[" + routedAdapter + "]--" + command);
        // resolveAdapter only ever returns LocalWifi, Remote or None, so the Auto case here just
        // shares the None outcome.
        switch (routedAdapter) {
            case LocalWifi:
                sendLocal(command, listener);
                return AdapterType.LocalWifi;
            case Remote:
                sendRemote(command, listener);
                return AdapterType.Remote;
            case Auto:
            case None:
            default:
                listener.onResultCallback(1050,
                        new Reply(1050, command.getMessageId(), command.getDeviceId()));
                return AdapterType.None;
        }
    }

    @Override
    public AdapterType sendCommand(Command command) {
        Application app = App.getInstance().getApplication();
        if (!NetworkUtils.isNetworkAvailable(app)) {
            SpLogger.logWarn("NetTest", "net unavailable-" + command.getMessageId());
            return AdapterType.None;
        }
        AdapterType routedAdapter = resolveAdapter(command, DeviceCenter.getInstance().getDevice(command.getDeviceId()));
        SpLogger.logDebug("NetTest", "send[" + routedAdapter + "]-non-" + command);
        switch (routedAdapter) {
            case LocalWifi:
                // Goes through sendLocal, so the option is pointed at the adapter's ip and port
                // and takes the command TTL.
                sendLocal(command, null);
                return AdapterType.LocalWifi;
            case Remote:
                sendRemote(command, null);
                return AdapterType.Remote;
            case Auto:
            case None:
            default:
                return AdapterType.None;
        }
    }


    /**
     * 远程数据
     *
     * @param data     数据
     * @param clientID 来源ID
     */
    @Override
    public void onData(final byte data[], final String clientID) {
        // Data from the GPB client is always tagged Remote; handleRemoteData is public so other
        // sources can pass a different adapter.
        handleRemoteData(data, clientID, AdapterType.Remote);
    }

    /**
     * 远程数据处理-信令分发
     *
     * @param data     数据
     * @param clientID 来源ID
     * @param adatpter 适配器
     */
    public void handleRemoteData(final byte data[], final String clientID, AdapterType adatpter) {
        try {
            // 协议解析
            CoapPayload req = coapClient.parseCoapPayload(data);
            SpLogger.logDebug("NetTest", "receive #remote#" + clientID + "-" + req);
            // 丢弃带 pi= 的消息
            String to = req.getCoapClient().path + req.getCoapClient().queryString();
            if (to != null && to.contains("pi=")) {
                return;
            }
            // Payloads that are neither requests nor responses are ignored without logging.
            if (req instanceof CoapRequest) {
                dispatchRemoteRequest((CoapRequest) req, clientID, adatpter);
            } else if (req instanceof CoapResponse2) {
                Reply cmd = CoapUtils.toCommand((CoapResponse2) req);
                // The Reply is tagged with the arriving adapter before the callback matches it to
                // its pending command.
                cmd.adapterType = adatpter;
                callback.accept(cmd);
            }
        } catch (Exception e) {
            //防止错误数据导致崩溃
            SpLogger.logWarn("NetTest", clientID + " " + e);
        }
    }

    /**
     * A request counts as bound when DeviceCenter knows its device id. Event paths reach
     * notifyListener whether or not the device is bound. Every other path needs a bound device,
     * then picks its listener by exact path match.
     */
    private void dispatchRemoteRequest(CoapRequest req, String clientID, AdapterType adatpter) {
        try {
            boolean isBind = false;
            DeviceBase dev = DeviceCenter.getInstance().getDevice(req.getDeviceId());
            if (dev != null) {
                isBind = true;
            }
            CoapMessage msg = CoapUtils.toRequestPacket(req);
            msg.fromAdapterType = adatpter;
            String path = req.getUriPath();

            // Only V3 events need an exact match. The other two event paths are prefixes, so any
            // path that starts with them, including ones with further segments, is an event.
            if (path.equals(CoapPath.V3_NOTIFY_DEV_EVENT.getPath())
                    || path.startsWith(CoapPath.NOTIFY_EVENT.getPath())
                    || path.startsWith(CoapPath.V4_NOTIFY_DEV_EVENT.getPath())) {
                if (notifyListener != null)
                    notifyListener.onReply(msg);
            } else {
                if (!isBind) {
                    SpLogger.logDebug("NetTest", "remote event@" + path + "- no dev#" + msg.devId);
                    // Returning here skips replyToRequest, so a confirmable request for an unknown
                    // device gets no acknowledgement.
                    return;
                }
                if (path.equals(CoapPath.NOTIFY_DEV_STATE.getPath())
                        || path.equals(CoapPath.V4_NOTIFY_DEV_ATTR.getPath())
                        || path.equals(CoapPath.V3_NOTIFY_DEV_ATTR.getPath())) {
                    SpLogger.logDebug("NetTest", "receive state#" + path + "-" + clientID + "-" + msg.payload);
                    if (stateListener != null)
                        stateListener.onNotify(msg);
                } else if (path.equals(CoapPath.NOTIFY_DEV_ONLINE.getPath())) {
                    SpLogger.logDebug("NetTest", "receive online #" + clientID + "-" + msg.payload);
                    if (onlineListener != null) {
                        onlineListener.onEvent(msg);
                    }
                } else {
                    SpLogger.logDebug("NetTest", "receive msg #" + clientID + "-" + msg.payload);
                    if (msgListener != null)
                        msgListener.onStatus(msg);
                }
            }

            // The acknowledgement is sent only after the listener returns; if a listener throws,
            // the catch below skips it.
            replyToRequest(req, clientID);
        } catch (Exception e) {
            SpLogger.logError("NetTest", "deal remote cmd req err#" + clientID + "-" + e);
        }
    }

    /**
     * Only CON requests get a reply, always with the same success code, sent over the transport
     * that matches the request's kind. A proxy request is answered by swapping its ends: its to
     * becomes the sender and its from the target. A V4 request is answered with bare bytes.
     * Anything else goes back to clientID by sendRaw.
     */
    private void replyToRequest(CoapRequest req, String clientID) {
        // 只对需要确认的消息回复
        if (req.getCoapClient().type == CoAP.Type.CON) {
            SpLogger.logDebug("NetTest", clientID + " send cl reply-" + req.getMessageId());
            try {
                IGpbClient gpbClient = ServiceLocator.getGpbClient();
                if (req instanceof CoapProxyRequest) {
                    Request request = req.getRawRequest();
                    byte[] res = coapClient.serializeResponse(request, CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
                    gpbClient.sendMessage(((CoapProxyRequest) req).to,
                            EndPointType.XUI,
                            ((CoapProxyRequest) req).from,
                            EndPointType.valueOf(((CoapProxyRequest) req).fromType.code),
                            false,
                            res);
                } else if (req instanceof V4Request) {
                    Request request = req.getRawRequest();
                    byte[] res = coapClient.serializeResponse(request, CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
                    gpbClient.send(res);
                } else {
                    byte[] res = coapClient.serializeResponse(req.getRequest(), CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
                    gpbClient.sendRaw(clientID, false, res);
                }
            } catch (Exception e) {
                SpLogger.logError("NetTest", clientID + "  reply remote req err=" + e);
            }
        }
    }

    public void setCallback(CommandSender.ResponseFilter callback) {
        this.callback = callback;
    }

    public void setStateListener(OnNotifyListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setOnlineListener(OnEventListener onlineListener) {
        this.onlineListener = onlineListener;
    }

    public void setNotifyListener(OnReplyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void setMsgListener(OnStatusListener msgListener) {
        this.msgListener = msgListener;
    }

    /**
     * A retransmit goes Remote before the device is even checked, so it works with a null device.
     * With no device, or one that is neither remote-connected, sleeping nor waiting, the result is
     * None. Otherwise the command's own adapter type decides. For example, a sleeping device that
     * is not remote-connected and not local-connected, given an Auto command, is not treated as
     * offline and goes Remote.
     */
    private AdapterType resolveAdapter(Command command, DeviceBase device) {
        if (command != null && command.isRetransmit()) {
            return AdapterType.Remote;
        }
        boolean offlineUseRemote = device == null
                || (!device.isRemoteConnected() && !device.isSleep() && !device.isWaiting());
        if (offlineUseRemote) {
            return AdapterType.None;
        } else {
            AdapterType targetAdapter;
            switch (command.getAdapterType()) {
                case LocalWifi:
                    targetAdapter = AdapterType.LocalWifi;
                    break;
                case Remote:
                    targetAdapter = AdapterType.Remote;
                    break;
                case Auto:
                    // Auto prefers the local link whenever the device reports a local connection.
                    targetAdapter = device.isLocalConnected() ? AdapterType.LocalWifi : AdapterType.Remote;
                    break;
                default:
                    targetAdapter = AdapterType.None;
            }
            return targetAdapter;
        }
    }
}
