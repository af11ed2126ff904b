package com.cydalin.core.coap.extend;

import org.eclipse.californium.core.CoapHandler;

/**
 * onError is left empty. Failures arrive through onFailed instead: 1000 on timeout, -1 on reject.
 */
public abstract class ExCoapHandler implements CoapHandler {

	/**
	 * Called when the request was rejected or timed out.
	 * 
	 * @param errCode the error code
	 */
	abstract public void onFailed(int errCode);

	@Override
	public void onError() {

	}

}
