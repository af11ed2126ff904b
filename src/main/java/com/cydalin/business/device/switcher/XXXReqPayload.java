/*
 * Request payload carrying one string field. valid always returns 0, and newResPayload creates a
 * new base ResPayload on each call.
 */
package com.cydalin.business.device.switcher;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class XXXReqPayload extends ReqPayload {

	public String xw2;

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}
}
