/*
 * CoAP server resource registered under serv/dev_nfy that takes POSTs announcing a device coming
 * online. handlePOST parses the raw request through CoapManager and converts it to a CoapMessage
 * tagged as LocalWifi. It passes the message to the owning AppCoapServer's event handler, and for
 * confirmable messages it then replies with the message's MID and token.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.OnEventListener;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.core.hal.bean.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class DevOnlineNotifyResource extends CoapResource {

    /**
     * Server that created this resource; handlePOST reads its current event handler on each call,
     * so a handler set after registration still receives messages.
     */
    private AppCoapServer owner;

    public DevOnlineNotifyResource(AppCoapServer server) {
        super(CoapPath.NOTIFY_DEV_ONLINE.getPath());
        owner = server;
    }

    private void dispatchOnline(CoapMessage msg) {
        OnEventListener handler = owner.getEventHandler();
        // With no handler set, the message is silently dropped, but a confirmable sender still
        // gets its reply.
        if (handler != null) {
            handler.onEvent(msg);
        }
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        SpLogger.logDebug("CoapPx", "handle online:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try {
            CoapRequest request = CoapManager.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage msg = CoapUtils.toRequestPacket(request);
            msg.fromAdapterType = AdapterType.LocalWifi;
            dispatchOnline(msg);
            // Only confirmable messages get a reply; a non-confirmable announcement ends here
            // after dispatch.
            if (!msg.isCON) {
                return;
            }
            SpLogger.logDebug("CoapPx", "response online notify:" + request.getMessageId());
            Request remoteRequest = request.getRawRequest();
            Response res = CoapManager.getInstance().createResponse(remoteRequest,CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
            // Copying the MID and token from the parsed message lets the device match this reply
            // to its announcement.
            res.setMID(msg.mid);
            res.setToken(msg.getToken());
            if (res == null) {
                SpLogger.logError("CoapPx", "make online notify res failed!");
                return;
            }
            exchange.respond(res);
        } catch (Exception e) {
            // Any parse, dispatch or reply failure is only logged, so the device gets no reply and
            // may resend a confirmable message.
            SpLogger.logError("CoapPx", "handler online notify err-" + e);
        }
    }
}
