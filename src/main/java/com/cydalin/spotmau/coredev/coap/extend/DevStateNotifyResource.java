/*
 * CoAP server resource at ctrl/query_status for device state notifications, the same path string
 * as the outgoing REQ_CTRL_QUERY. Each POST is parsed through CoapManager into a CoapMessage
 * marked LocalWifi and handed to the owning server's data handler. Confirmable messages are then
 * answered with the original MID and token.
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

/**设备数据通知
 */
public class DevStateNotifyResource extends CoapResource {
    /**
     * Read on every POST so that whichever data handler the server holds at that moment receives
     * the notification.
     */
    AppCoapServer owner;

    public DevStateNotifyResource(AppCoapServer server) {
        super(CoapPath.NOTIFY_DEV_STATE.getPath());
        owner=server;
    }


    private void dispatchState(CoapMessage msg) {
        OnNotifyListener handler = owner.getDataHandler();
        // A missing handler drops the notification without error; the confirmable reply below is
        // still sent.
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
            // Dispatch runs before the reply, so a slow data handler delays the device's
            // acknowledgement by the same time.
            dispatchState(msg);
            if (!msg.isCON) {
                return;
            }
            SpLogger.logDebug("CoapPx", "response state:" + request.getMessageId());
            Request remoteRequest = request.getRawRequest();
            Response res = CoapManager.getInstance().createResponse(remoteRequest,CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
            // The reply reuses the incoming MID and token so the device can pair it with its
            // notification.
            res.setMID(msg.mid);
            res.setToken(msg.getToken());
            if (res == null) {
                SpLogger.logError("CoapPx", "make notify state res failed!");
                return;
            }
            exchange.respond(res);
        } catch (Exception e) {
            // Exceptions end the exchange with a log line only, so no reply is sent for that POST.
            SpLogger.logError("CoapPx", "handler state err-" + e);
        }
    }
}
