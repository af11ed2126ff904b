/*
 * Acts as the root resource, and ExCoapServer adds the online, event and state resources as its
 * children. A POST addressed to the root only logs the dev_id query value and sends no response
 * from this method.
 */
package com.cydalin.core.coap.extend;

import com.cydalin.common.log.Logger;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class DeviceRootResource extends CoapResource {

	public static final String ROOT_RESOURCE_NAME = "ExRootCoapResource";
	private static final String TAG = "CoapPx";

	private ExCoapServer server;

	public DeviceRootResource(ExCoapServer server) {
		super(ROOT_RESOURCE_NAME);
		this.server = server;
	}


	@Override
	public void handlePOST(CoapExchange exchange) {
		String devId = ExUtils.parseDevId(exchange.getRequestOptions().getUriQuery());
		Logger.debug(TAG, "devId#" + devId+"-"+exchange.getRequestOptions());
	}
}
