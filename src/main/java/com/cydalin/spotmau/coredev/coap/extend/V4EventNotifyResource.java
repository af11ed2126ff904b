/*
 * CoAP server resource at v4/dev/ets for v4 device events. Each POST is parsed by CoapManager into
 * a CoapMessage marked LocalWifi and handed to the owning server's session handler, as the older
 * event resource does. For confirmable events a success reply with the original MID and token
 * follows.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.OnReplyListener;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.core.hal.bean.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

/**设备事件通知
 */
public class V4EventNotifyResource extends CoapResource {
    /**
     * Owning server; its session handler is read again for each event, so handler changes apply at
     * once.
     */
    AppCoapServer owner;
    public V4EventNotifyResource(AppCoapServer server) {
        super(CoapPath.V4_NOTIFY_DEV_EVENT.getPath());
        owner=server;
    }

    private void dispatchEvent(CoapMessage msg) {
        OnReplyListener handler = owner.getSessionHandler();
        // With no session handler the event is dropped, but the confirmable reply is still sent.
        if (handler != null) {
            handler.onReply(msg);
        }
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        SpLogger.logDebug("CoapPx", "handle event:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try {
            CoapRequest request = CoapManager.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage msg = CoapUtils.toRequestPacket(request);
            msg.fromAdapterType = AdapterType.LocalWifi;
            // The event is handed on before the reply, so listener time adds to the device's wait
            // for its acknowledgement.
            dispatchEvent(msg);
            // Non-confirmable events end after dispatch.
            if (!msg.isCON) {
                return;
            }
            SpLogger.logDebug("CoapPx", "response event:" + request.getMessageId());
            Request remoteRequest = request.getRawRequest();
            Response res = CoapManager.getInstance().createResponse(remoteRequest,CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
            // The incoming MID and token are reused so the device can match the reply to its
            // event.
            res.setMID(msg.mid);
            res.setToken(msg.getToken());
            if (res == null) {
                SpLogger.logError("CoapPx", "make notify res failed!");
                return;
            }
            exchange.respond(res);
        } catch (Exception e) {
            // Exceptions are only logged, and that event gets no reply.
            SpLogger.logError("CoapPx", "handler event err-" + e);
        }
    }
}
