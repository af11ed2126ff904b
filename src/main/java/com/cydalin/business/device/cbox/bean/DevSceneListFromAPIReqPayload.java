/*
 * Request carrying only an integer version. valid never rejects it, and the reply is a plain
 * ResPayload.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class DevSceneListFromAPIReqPayload extends ReqPayload {
	public int version;
	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}
	
}
