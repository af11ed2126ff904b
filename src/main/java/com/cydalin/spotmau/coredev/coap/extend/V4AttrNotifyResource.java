/*
 * CoAP server resource at v4/xui/ats for v4 attribute reports. Each POST goes through
 * CoapManager.parseRequest, becomes a CoapMessage tagged LocalWifi and is passed to the owning
 * server's data handler, the same listener the older state notifications use. Confirmable reports
 * are then answered with the original MID and token.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.OnNotifyListener;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.core.hal.bean.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

/**设备属性通知
 */
public class V4AttrNotifyResource extends CoapResource {
    /**
     * Owning server, asked for its data handler on each report.
     */
    AppCoapServer owner;
    public V4AttrNotifyResource(AppCoapServer server) {
        super(CoapPath.V4_NOTIFY_DEV_ATTR.getPath());
        owner=server;
    }


    private void dispatchState(CoapMessage msg) {
        OnNotifyListener handler = owner.getDataHandler();
        // A null data handler means the report is dropped, while confirmable senders are still
        // answered.
        if (handler != null) {
            handler.onNotify(msg);
        }
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        SpLogger.logDebug("CoapPx", "handle state:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try {
            CoapRequest request = CoapManager.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage msg = CoapUtils.toRequestPacket(request);
            msg.fromAdapterType = AdapterType.LocalWifi;
            // The handler runs before the reply, so its duration adds to the device's wait for an
            // acknowledgement.
            dispatchState(msg);
            // Non-confirmable reports get no reply.
            if (!msg.isCON) {
                return;
            }
            SpLogger.logDebug("CoapPx", "response state:" + request.getMessageId());
            Request remoteRequest = request.getRawRequest();
            Response res = CoapManager.getInstance().createResponse(remoteRequest,CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
            // The reply carries the report's own MID and token so the device can match them.
            res.setMID(msg.mid);
            res.setToken(msg.getToken());
            if (res == null) {
                SpLogger.logError("CoapPx", "make notify state res failed!");
                return;
            }
            exchange.respond(res);
        } catch (Exception e) {
            // Any exception is logged and swallowed; the device then gets no reply to this report.
            SpLogger.logError("CoapPx", "handler state err-" + e);
        }
    }
}
