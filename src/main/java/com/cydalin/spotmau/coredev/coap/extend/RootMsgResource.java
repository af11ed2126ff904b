/*
 * Catch-all CoAP server resource registered under the fixed name ExRootCoapResource rather than a
 * CoapPath entry. It turns each POST into a CoapMessage through CoapManager and marks it as
 * LocalWifi. It then hands the message to the owning server's status handler and acknowledges
 * confirmable ones with the incoming MID and token.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.OnStatusListener;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.core.hal.bean.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class RootMsgResource extends CoapResource {
    /**
     * Server whose status handler receives every message; it is looked up again on each POST.
     */
    private AppCoapServer owner;

    public RootMsgResource(AppCoapServer server) {
        super("ExRootCoapResource");
        owner = server;
    }

    private void dispatchMsg(CoapMessage msg) {
        OnStatusListener handler = owner.getStatusHandler();
        // No status handler means the message goes nowhere, yet confirmable senders still get the
        // reply below.
        if (handler != null) {
            handler.onStatus(msg);
        }
    }

    @Override
    public void handlePOST(CoapExchange exchange) {
        SpLogger.logDebug("CoapPx", "handle msg:[" + exchange.advanced().getRequest().getMID() + "]-" + exchange.getRequestOptions());
        try {
            CoapRequest request = CoapManager.getInstance().parseRequest(exchange.advanced().getRequest(), true);
            CoapMessage msg = CoapUtils.toRequestPacket(request);
            msg.fromAdapterType = AdapterType.LocalWifi;
            // Dispatch comes before the reply, so the status handler runs on this request thread
            // and holds up the acknowledgement.
            dispatchMsg(msg);
            // A non-confirmable message needs no reply and the handling ends after dispatch.
            if (!msg.isCON) {
                return;
            }
            SpLogger.logDebug("CoapPx", "response msg:" + request.getMessageId());
            Request remoteRequest = request.getRawRequest();
            Response res = CoapManager.getInstance().createResponse(remoteRequest,CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
            // Echoing the incoming MID and token ties this reply to the request it answers.
            res.setMID(msg.mid);
            res.setToken(msg.getToken());
            if (res == null) {
                SpLogger.logError("CoapPx", "make notify msg res failed!");
                return;
            }
            exchange.respond(res);
        } catch (Exception e) {
            // Errors from parsing, dispatch or building the reply are only logged; no reply is
            // sent.
            SpLogger.logError("CoapPx", "handler msg err-" + e);
        }
    }
}
