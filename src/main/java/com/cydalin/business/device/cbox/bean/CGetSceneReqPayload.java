/*
 * Request for one scene by id, whose reply is built as a CGetSceneInfoResPayload. valid returns 0
 * for any id.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CGetSceneReqPayload extends ReqPayload {
	public int id;
	@Override
	public ResPayload newResPayload() {
		return new CGetSceneInfoResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

}
