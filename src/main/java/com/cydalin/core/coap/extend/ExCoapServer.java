/*
 * Builds the resource tree during construction: a root resource with the online, event and state
 * resources as children. The root is handed to ExServerMessageDeliverer, which is installed in
 * place of the default deliverer. The three listeners start as null and are read by the resources
 * on every POST, so they can be set at any time. Until a listener is set, the matching
 * notifications reach no one.
 */
package com.cydalin.core.coap.extend;

import com.cydalin.core.coap.interfaces.OnDevEventListener;
import com.cydalin.core.coap.interfaces.OnDevOnlineListener;
import com.cydalin.core.coap.interfaces.OnDevStateListener;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;

public class ExCoapServer extends CoapServer {

	public ExCoapServer(int... ports) {
		super(ports);

		CoapResource resource = new DeviceRootResource(this);

		CoapResource devOnline = new DeviceOnlineResouce(this);
		resource.add(devOnline);

		CoapResource event = new DeviceEventResouce(this);
		resource.add(event);

		CoapResource devState = new DeviceStateResouce(this);
		resource.add(devState);

		ExServerMessageDeliverer delivery = new ExServerMessageDeliverer(resource);

		setMessageDeliverer(delivery);
	}

	private OnDevOnlineListener onDevCmdListen;
	private OnDevEventListener onDevEventListen;
	private OnDevStateListener onDevStateListener;

	public OnDevOnlineListener getOnDevCmdListen() {
		return onDevCmdListen;
	}

	public OnDevEventListener getOnDevEventListen() {
		return onDevEventListen;
	}

	public OnDevStateListener getOnDevStateListener() {
		return onDevStateListener;
	}

	public void setOnDevCmdListen(OnDevOnlineListener onDevCmdListen) {
		this.onDevCmdListen = onDevCmdListen;
	}

	public void setOnDevEventListen(OnDevEventListener onDevEventListen) {
		this.onDevEventListen = onDevEventListen;
	}

	public void setOnDevStateListen(OnDevStateListener listener) {
		this.onDevStateListener = listener;
	}
}
