/*
 * Request without fields for the scene list. It builds its reply as a CGetSceneListResPayload, and
 * valid always returns 0.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CGetSceneListReqPayload extends ReqPayload {

	@Override
	public ResPayload newResPayload() {
		return new CGetSceneListResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

}
