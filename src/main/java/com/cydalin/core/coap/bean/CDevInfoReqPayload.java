/*
 * Request payload with no fields whose newResPayload supplies a new CDevInfoResPayload to hold the
 * reply; valid returns 0.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CDevInfoReqPayload extends ReqPayload {

	@Override
	public ResPayload newResPayload() {
		return new CDevInfoResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

}
