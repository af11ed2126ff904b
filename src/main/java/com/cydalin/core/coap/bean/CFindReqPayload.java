/*
 * Discovery request payload holding a product id. newResPayload supplies a new CFindResPayload for
 * the reply, and valid returns 0.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CFindReqPayload extends ReqPayload {
	public int pdt_id;

	@Override
	public ResPayload newResPayload() {
		return new CFindResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		return "CFindDeviceReq [pdt_id=" + pdt_id + ", captcha="  + "]";
	}
	
	
}
