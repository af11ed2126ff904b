/*
 * Request that carries a scene id. valid rejects negative ids with -1, and the reply is a plain
 * ResPayload.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CInvokeSceneCmdReqPayload extends ReqPayload {
	public int id;
	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return id < 0 ? -1:0;
	}

}
