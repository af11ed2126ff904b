/*
 * Request payload that carries a list of channel strings; valid() returns 0 unconditionally and
 * newResPayload() supplies a plain ResPayload for the reply.
 */
package com.cydalin.business.device.switcher.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class OpenReqPayload extends ReqPayload {
	public ArrayList<String> channels;

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}


}
