/*
 * Handles device state reports POSTed to NOTIFY_DEV_STATE's path. The exchange becomes a
 * notification, CoapProxy decrypts it into a PayloadAdpater, and the state listener from
 * ExCoapServer receives it. Confirmable requests are then acknowledged.
 */
package com.cydalin.core.coap.extend;

import android.util.Log;

import com.cydalin.common.log.Logger;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.bean.PayloadAdpater;
import com.cydalin.core.coap.interfaces.OnDevStateListener;
import com.cydalin.core.hal.bean.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class DeviceStateResouce extends CoapResource {

	private static final String TAG = "CoapPx";
	ExCoapServer server;

	public DeviceStateResouce(ExCoapServer server) {
		super(CoapPath.NOTIFY_DEV_STATE.getPath());
		this.server = server;
	}

	/**
	 * The listener is fetched from the server on each call. When it is unset, the update is
	 * dropped, yet a confirmable request is still acknowledged.
	 */
	private void notifyListener(CNotification event) {
		OnDevStateListener devListener = server.getOnDevStateListener();
		if (devListener == null) {
			return;
		}

		devListener.onDevStateUpdated(event);
	}

	@Override
	public void handlePOST(CoapExchange exchange) {
		Logger.info(TAG, "handle state:" + exchange.advanced().getRequest().getMID());

		CNotification event = ExUtils.createByExchange(exchange);
		event.fromAdapterType = AdapterType.LocalWifi;
		
		try {
			// Every state report uses the same untyped payload, unlike events, whose payload type
			// depends on the URI path.
			CoapProxy.getInstance().parseDevEncryptedNotification(event, new PayloadAdpater( ));

			// If nothing was decrypted, there is no listener call and no ACK. The same holds when
			// parsing throws, because the catch only logs.
			if (event.payload == null || event.payload.rawData == null || event.payload.rawData.length <= 0) {
				return;
			}
			notifyListener(event);
			if (event.isCON) {
				Logger.info(TAG, "response state:" + exchange.advanced().getRequest().getMID());
				Response ackRes = CoapProxy.getInstance().getACKResponse(exchange.advanced().getRequest(), ResponseCode._UNKNOWN_SUCCESS_CODE);
				if (ackRes == null) {
					Logger.error(TAG, "make notify res failed!");
				} else {
					exchange.respond(ackRes);
				}
			}
		} catch (Exception err) {
			Logger.error(TAG, "handler state err-" + Log.getStackTraceString(err));
		}
	}
}
