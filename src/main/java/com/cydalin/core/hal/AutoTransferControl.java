/*
 * Routes device commands either to the local Wi-Fi CoAP path or to the remote XMPP path, and
 * handles CoAP messages that arrive over XMPP. Both sendCmd overloads check the network, look the
 * device up in DeviceCenter and let determineAdapterType pick a route. Local sends go through
 * CoapProxy. Remote sends encode a CoAP request and pass it to XMPPClient. Incoming data enters
 * through onDeviceCmdReceived: responses go to the send listener, while other messages are parsed
 * as notifications, passed to the state, event or online listener, and acknowledged when
 * confirmable. All listeners are plain fields on one shared instance, filled in by the setters.
 */
package com.cydalin.core.hal;

import com.cydalin.exception.CmdException;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CDevOnlinePayload;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.bean.CTarget;
import com.cydalin.core.coap.bean.PayloadAdpater;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.coap.extend.ExUtils;
import com.cydalin.core.coap.interfaces.OnDevEventListener;
import com.cydalin.core.coap.interfaces.OnDevOnlineListener;
import com.cydalin.core.coap.interfaces.OnDevStateListener;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Payload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.interfaces.ISend;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.xmpp.impl.XMPPClient;
import com.cydalin.core.xmpp.interfaces.IXmppClient;
import com.cydalin.main.AppContext;

import org.eclipse.californium.core.coap.CoAP;

public class AutoTransferControl implements ISend, IXmppClient.IDeliverListener {

    private static final String TAG = "NetTest";

    /**
     * Created lazily by getInstance and then returned on every later call.
     */
    private static AutoTransferControl sAutoNetCtrl;

    /**
     * Gets every message flagged as a response; onDeviceCmdReceived calls it without a null check,
     * so it must be set before responses arrive.
     */
    private ISend.OnSendListener listenerSend;
    /**
     * The three notification listeners are optional: each is null-checked before dispatch, so an
     * unset listener just skips that notification.
     */
    private OnDevOnlineListener listenerDevOnline;
    private OnDevStateListener listenerDevState;
    private OnDevEventListener listenerDevEvent;

    public static AutoTransferControl getInstance() {
        if (sAutoNetCtrl == null) {
            sAutoNetCtrl = new AutoTransferControl();
        }
        return sAutoNetCtrl;
    }

    public void setOnDevOnlineListener(OnDevOnlineListener listener) {
        listenerDevOnline = listener;
    }

    public void setOnDevStateListener(OnDevStateListener listener) {
        listenerDevState = listener;
    }

    public void setOnDevEventListener(OnDevEventListener listener) {
        listenerDevEvent = listener;
    }

    public void setOnDevSendListener(ISend.OnSendListener listener) {
        listenerSend = listener;
    }

    @Override
    public void onDeviceCmdReceived(byte[] data, String from) {
        Reply reply = CoapProxy.getInstance().parseCmdResponse(data);
        if (reply != null) {
            Logger.i(TAG, "receive #" + from + "-" + reply);
            if (reply.isResponse) {
                listenerSend.onDevCmdReply(reply);
            } else {
                Logger.i(TAG, "initial report-");
                dealWithRemoteRequest(data, from);
            }
        }
    }

    private void dealWithRemoteRequest(byte[] data, String from) {
        try {
            //1.parse payload
            CNotification params = CoapProxy.getInstance().prepareDevNotification(data);
            // A notification without a URI is ignored and is not acknowledged either.
            if (params.uri == null) {
                return;
            }
            // Marks the notification as having come over the remote path before any listener sees
            // it.
            params.fromAdapterType = AdapterType.Remote;
            //2.1 dev existence
            if (DeviceCenter.getInstance().getDeviceById(params.devId) == null) {
                // Messages for unknown devices are only logged; no listener runs and no ACK is
                // sent, even for confirmable messages.
                Logger.i(TAG, "remote event@" + params.uri + "- no dev#" + params.devId);
            } else {
                //2.2 dispatch
                if (params.uri.equals(CoapPath.NOTIFY_DEV_STATE.getPath())) {
                    PayloadAdpater payload = new PayloadAdpater();
                    // parseDevNotification fills params.payload from the given payload object,
                    // which is why the log line below can print it.
                    CoapProxy.getInstance().parseDevNotification(params, payload);
                    Logger.i(TAG, "receive state#" + from + "-" + params.payload);
                    if (listenerDevState != null) {
                        listenerDevState.onDevStateUpdated(params);
                    }

                } else if (params.uri.startsWith(CoapPath.NOTIFY_EVENT.getPath())) {
                    Payload payload = ExUtils.getEventPayloadByUriPath(params.uri);
                    CoapProxy.getInstance().parseDevNotification(params, payload);
                    Logger.i(TAG, "receive event#" + from + "-" + params.payload);
                    if (listenerDevEvent != null) {
                        listenerDevEvent.onDevEventNotified(params);
                    }

                } else if (params.uri.equals(CoapPath.NOTIFY_DEV_ONLINE.getPath())) {
                    CDevOnlinePayload payload = new CDevOnlinePayload();
                    CoapProxy.getInstance().parseDevNotification(params, payload);
                    Logger.i(TAG, "receive online #" + from + "-" + params.payload);
                    if (listenerDevOnline != null) {
                        listenerDevOnline.onDevOnline(params);
                    }
                }

                //3.send back.
                if (params.isCON) {
                    Logger.i(TAG, "send cl reply-" + from);
                    String uriWithQuery = params.uri;
                    if (params.uriQuery != null) {
                        uriWithQuery += "?" + params.uriQuery;
                    }

                    byte[] dataBack = CoapProxy.getInstance().makeACKResponse(params.mid, uriWithQuery, CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
                    // Passes false where sendRemoteCommond passes the command's offline flag.
                    XMPPClient.getXMPPClient().send2Dev(dataBack, from, false);
                    Logger.i(TAG, "send cl reply2-" + from);
                }
            }

        } catch (Exception ex) {
            Logger.e(TAG, "deal remote cmd req err#" + from + "-" + ex);
        }
    }

    /**
     * 非阻塞，不保证数据送达
     */
    @Override
    public void sendCmd(Commond cmd) {
        // With no network the command is dropped; this overload has no callback to report it.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())) {
            Logger.d(TAG, "net unavailable-" + cmd.getCmdID());
            return;
        }

        //选择路由
        Device device = DeviceCenter.getInstance().getDeviceById(cmd.getDev().id);
        AdapterType actualAdapterType = determineAdapterType(cmd, device);

        switch (actualAdapterType) {
            case LocalWifi:
                Logger.i(TAG, "send non loc#" + cmd.getDev().id + "-" + cmd.getCmdID());
                // Fire-and-forget: no reply is awaited on the local path.
                CoapProxy.getInstance().sendCmdWithoutResponse(cmd.getCmdID(), new CTarget(device), cmd.getUri(), cmd.getPayloadString());
                break;
            case Remote:
                Logger.i(TAG, "send non remote#" + cmd.getDev().id + "-" + cmd.getCmdID());
                // If Remote was forced for an unknown device, sendRemoteCommond sends nothing and,
                // with a null callback, reports nothing.
                sendRemoteCommond(cmd.getCmdID(), device, cmd.getUri(), cmd.getPayloadString(), cmd.isOffline(), null);
                break;
            // Covers None and any other type: nothing is sent.
            default:
                Logger.i(TAG, "send non NOTHING#" + cmd);
                break;
        }
    }

    /**
     * 结果通过回调返回
     */
    @Override
    public void sendCmd(Commond cmd, final ResultCallback<Reply> callback) {
        // A null callback means nothing is sent at all; the one-argument overload handles that
        // case.
        if (callback == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())) {
            Logger.d(TAG, "net unavailable0-" + cmd.getCmdID());
            // 1002 is returned both as the callback code and inside the Reply when the network is
            // down.
            callback.onResultCallback(1002, new Reply(1002, cmd.getCmdID(), cmd.getDev().id));
            return;
        }

        //选择路由
        Device device = DeviceCenter.getInstance().getDeviceById(cmd.getDev().id);
        AdapterType actualAdapterType = determineAdapterType(cmd, device);

        switch (actualAdapterType) {
            case LocalWifi:
                Logger.i(TAG, "send loc#" + cmd.getDev().id + "-" + cmd.getCmdID());
                sendLocalCommond(cmd.getCmdID(), device, cmd.getUri(), cmd.getPayloadString(), callback);
                break;
            case Remote:
                Logger.i(TAG, "send remote#" + cmd.getDev().id + "-" + cmd.getCmdID());
                sendRemoteCommond(cmd.getCmdID(), device, cmd.getUri(), cmd.getPayloadString(), cmd.isOffline(), callback);
                break;
            default:
                Logger.i(TAG, "send NOTHING#" + cmd);
                // 1050 reports that routing found no usable path.
                callback.onResultCallback(1050, new Reply(1050, cmd.getCmdID(), cmd.getDev().id));
                break;
        }
    }

    /**
     * Sends over local CoAP only when the device has a LocalWifi channel; otherwise it reports
     * 1001 in a Reply that carries no device id.
     */
    private void sendLocalCommond(final int cmdId, Device dev, String uri, String payload,
                                  final ResultCallback<Reply> callback) {

        if (dev != null && dev.hasChannel(AdapterType.LocalWifi)) {
            CTarget target = new CTarget(dev);
            // Forwards the CoAP result code and reply to the caller unchanged.
            CoapProxy.getInstance().sendCmd(cmdId, target, uri, payload, new ResultCallback<Reply>() {
                @Override
                public void onResultCallback(int err, Reply data) {
                    callback.onResultCallback(err, data);
                }
            });
        } else {
            if (callback != null) {
                callback.onResultCallback(1001, new Reply(1001, cmdId));
            }
        }
    }

    /**
     * Encodes the command as a CoAP request and hands it to XMPP. The callback runs only for a
     * missing channel or a CmdException; replies to a command that was sent arrive later through
     * onDeviceCmdReceived and listenerSend.
     */
    private void sendRemoteCommond(int cmdId, Device dev, String abbrUri, String payload,
                                   boolean canSentOffline, final ResultCallback<Reply> callback) {

        if (dev != null && dev.hasChannel(AdapterType.Remote)) {
            try {
                byte[] data = CoapProxy.getInstance().makeCmdRequest(cmdId, dev.id, abbrUri, payload);
                XMPPClient.getXMPPClient().send2Dev(data, dev.id, canSentOffline);

            } catch (CmdException e) {
                Logger.d(TAG, "send remote cmd#" + cmdId + " err" + e.toString());
                if (callback != null) {
                    // The exception's code is used both as the result code and as the Reply code.
                    callback.onResultCallback(e.getCode(), new Reply(e.getCode(), cmdId, dev.id));
                }
            }
        } else {
            if (callback != null) {
                callback.onResultCallback(1001, new Reply(1001, cmdId));
            }
        }
    }

    /**
     * An explicit LocalWifi request needs a known device with a valid secure key and never falls
     * back to remote. An explicit Remote request is taken without checking the device. Any other
     * type needs a registered Remote channel, then prefers local when it is connected and keyed,
     * and otherwise uses remote if that is connected. Example: Auto, Remote channel present,
     * locally connected but no key, remote connected gives Remote.
     */
    private AdapterType determineAdapterType(Commond cmd, Device device) {
        AdapterType type;

        if (AdapterType.LocalWifi.equals(cmd.getAdapterType()) && device != null) {
            type = CoapProxy.getInstance().hasValidSecureKey(device.id)
                    ? AdapterType.LocalWifi
                    : AdapterType.None;

        } else if (AdapterType.Remote.equals(cmd.getAdapterType())) {
            type = AdapterType.Remote;

        } else {
            // In automatic routing, a device without a Remote channel gets None even if it is
            // locally connected.
            if (device == null || !device.hasChannel(AdapterType.Remote)) {
                type = AdapterType.None;

            } else if (device.isLocalConnected() && CoapProxy.getInstance().hasValidSecureKey(device.id)) {
                Logger.i(TAG, "dev Wifi online#" + device.id);
                type = AdapterType.LocalWifi;

            } else if (device.isRemoteConnected()) {
                Logger.i(TAG, "dev remote online#" + device.id);
                type = AdapterType.Remote;

            } else {
                Logger.i(TAG, "dev offline#" + cmd.getDev());
                type = AdapterType.None;
            }
        }

        return type;
    }
}
