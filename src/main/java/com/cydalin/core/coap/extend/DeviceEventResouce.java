/*
 * Handles POSTs on the event path. It turns the exchange into a notification and picks a payload
 * type from the URI path. CoapProxy then decrypts and parses the payload, the result goes to the
 * event listener held by ExCoapServer, and confirmable requests are acknowledged.
 */
package com.cydalin.core.coap.extend;

import android.util.Log;

import com.cydalin.common.log.Logger;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.interfaces.OnDevEventListener;
import com.cydalin.core.command.bean.Payload;
import com.cydalin.core.hal.bean.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class DeviceEventResouce extends CoapResource {

	private static final String TAG = "CoapPx";
	ExCoapServer server;

	public DeviceEventResouce(ExCoapServer server) {
		super(CoapPath.NOTIFY_EVENT.getPath());
		this.server = server;
	}

	/**
	 * The listener is read from the server on every call, so one set after start-up still applies.
	 * With no listener set, the event is dropped, but a confirmable request is still acknowledged.
	 */
	private void notifyListener(CNotification event) {
		OnDevEventListener devListener = server.getOnDevEventListen();
		if (devListener == null) {
			return;
		}

		devListener.onDevEventNotified(event);
	}

	@Override
	public void handlePOST(CoapExchange exchange) {
		Logger.info(TAG, "handle event:" + exchange.advanced().getRequest().getMID());

		CNotification event = ExUtils.createByExchange(exchange);
		event.fromAdapterType = AdapterType.LocalWifi;
		
		// Returns null only for a null uri; any other path falls back to a generic event payload.
		Payload payload = ExUtils.getEventPayloadByUriPath(event.uri);
		if (payload == null) {
			Logger.debug(TAG, "unknown uri" + event.uri);
			return;
		}
		
		try {
			CoapProxy.getInstance().parseDevEncryptedNotification(event, payload);

			// If parsing leaves no data, the method ends here with no listener call and no ACK.
			if (event.payload == null || event.payload.rawData == null || event.payload.rawData.length <= 0) {
				return;
			}

			// The listener runs before the ACK is built, so a slow listener delays the
			// acknowledgement. An exception anywhere in this block is only logged, and nothing is
			// sent back.
			notifyListener(event);
			if (event.isCON) {
				Logger.info(TAG, "response event:" + exchange.advanced().getRequest().getMID());
				Response ackRes = CoapProxy.getInstance().getACKResponse(exchange.advanced().getRequest(), ResponseCode._UNKNOWN_SUCCESS_CODE);
				if (ackRes == null) {
					Logger.error(TAG, "make notify res failed!");
				} else {
					exchange.respond(ackRes);
				}
			}
		} catch (Exception err) {
			Logger.error(TAG, "handler event err-" + Log.getStackTraceString(err));
		}
	}
}
