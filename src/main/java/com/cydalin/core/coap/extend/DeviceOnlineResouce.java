/*
 * Handles online notices POSTed to the device-online path. It builds a notification from the
 * exchange, has CoapProxy parse it as unencrypted online data, and passes it to the listener
 * returned by getOnDevCmdListen on ExCoapServer.
 */
package com.cydalin.core.coap.extend;

import com.cydalin.common.log.Logger;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CDevOnlinePayload;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.interfaces.OnDevOnlineListener;
import com.cydalin.core.hal.bean.AdapterType;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class DeviceOnlineResouce extends CoapResource {

	private static final String TAG = "CoapPx";
	private ExCoapServer server;

	public DeviceOnlineResouce(ExCoapServer server) {
		super(CoapPath.NOTIFY_DEV_ONLINE.getPath());
		this.server = server;
	}

	private void notifyListener(CNotification event) {
		OnDevOnlineListener devListener = server.getOnDevCmdListen();
		if (devListener == null) {
			return;
		}

		devListener.onDevOnline(event);
	}

	@Override
	public void handlePOST(CoapExchange exchange) {
		Logger.info(TAG, "handle online:" + exchange.advanced().getRequest().getMID());
		CNotification event = ExUtils.createByExchange(exchange);
		event.fromAdapterType = AdapterType.LocalWifi;
		try {
			// Unlike the event and state resources, this handler has no empty-payload check and
			// sends no ACK. A parse error is logged and the listener is skipped.
			CoapProxy.getInstance().parseDevNotification(event, new CDevOnlinePayload());
			notifyListener(event);

		} catch (Exception err) {
			Logger.error(TAG, "handler online err-" + err.toString());
		}
	}
}
