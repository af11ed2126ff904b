/*
 * Request payload holding a list of channel strings; valid() always returns 0, and newResPayload()
 * builds a plain ResPayload.
 */
package com.cydalin.business.device.switcher;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;

public class OpenReqPayload extends ReqPayload {

	public ArrayList<String> channels;

	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

}
