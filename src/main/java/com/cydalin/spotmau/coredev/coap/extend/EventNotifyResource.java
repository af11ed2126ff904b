/*
 * CoAP server resource at the path "event" that receives device event POSTs. It parses each one
 * through CoapManager into a CoapMessage marked as LocalWifi and forwards it to the owning
 * server's session handler, an OnReplyListener. For confirmable messages it then sends a success
 * reply carrying the original MID and token.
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
public class EventNotifyResource extends CoapResource {
    /**
     * Owning server; its session handler is fetched per request, not cached here.
     */
    AppCoapServer owner;

    public EventNotifyResource(AppCoapServer server) {
        super(CoapPath.NOTIFY_EVENT.getPath());
        owner=server;
    }


    private void dispatchEvent(CoapMessage msg) {
        com.cydalin.spotmau.coredev.coap.callback.OnReplyListener handler = owner.getSessionHandler();
        // Without a session handler the event is discarded, though a confirmable sender is still
        // acknowledged.
        if (handler != null) {
            handler.onReply(msg);
        }
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        SpLogger.logDebug("CoapPx", "handle event:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try {
            CoapRequest coapRequest = CoapManager.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage msg = CoapUtils.toRequestPacket(coapRequest);
            msg.fromAdapterType = AdapterType.LocalWifi;
            // Handing the event on before replying means the listener's work finishes before the
            // device sees the acknowledgement.
            dispatchEvent(msg);
            // Non-confirmable events expect no reply and stop here.
            if (!msg.isCON) {
                return;
            }
            SpLogger.logDebug("CoapPx", "response event:" + coapRequest.getMessageId());
            Request request = coapRequest.getRawRequest();
            Response response = CoapManager.getInstance().createResponse(request, CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
            // MID and token come from the parsed message so the device can correlate the reply
            // with the event it sent.
            response.setMID(msg.mid);
            response.setToken(msg.getToken());
            if (response == null) {
                SpLogger.logError("CoapPx", "make notify res failed!");
                return;
            }
            exchange.respond(response);
        } catch (Exception e) {
            // Failures are logged and swallowed, leaving the device without a reply for that
            // event.
            SpLogger.logError("CoapPx", "handler event err-" + e);
        }
    }
}
