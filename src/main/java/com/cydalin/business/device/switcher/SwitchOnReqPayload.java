/*
 * Request payload holding the channel string array passed to the constructor; newResPayload()
 * returns null and valid() always returns 0.
 */
package com.cydalin.business.device.switcher;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class SwitchOnReqPayload extends ReqPayload {

	public String[] channels;


	public SwitchOnReqPayload(String[] channel) {
		this.channels = channel;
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
