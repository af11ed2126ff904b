/*
 * Request carrying a single short sess_time, which defaults to 60. It has no validation and
 * expects a plain ResPayload reply.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CMatchReqPayload extends ReqPayload {
	public short sess_time = 60;
	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

}
