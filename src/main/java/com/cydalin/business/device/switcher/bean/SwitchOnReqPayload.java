/*
 * Request payload that wraps an array of channel strings given at construction. valid() returns 0
 * and newResPayload() returns null, so no response payload object is created here.
 */
package com.cydalin.business.device.switcher.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class SwitchOnReqPayload extends ReqPayload {
	public String[] channels;

	public SwitchOnReqPayload(String[] channels) {
		this.channels = channels;
	}

	@Override
	public ResPayload newResPayload() {
		return null;
	}

	@Override
	public int valid() {
		return 0;
	}
}
