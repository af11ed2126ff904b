/*
 * Request payload with no fields; newResPayload() returns null and valid() always returns 0.
 */
package com.cydalin.business.device.switcher;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class SwitchRequestConfigReq extends ReqPayload {

	public SwitchRequestConfigReq(String channelId) {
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
