/*
 * Request for a version, selected by a type string; TYOE_FOR_CBOX is the value defined here. Its
 * reply is built as a FirmwareVerResPayload, whose version field holds the result, and valid
 * always returns 0.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class FirmwareVerReqPayload extends ReqPayload {
	public static final String TYOE_FOR_CBOX = "firmware";
	
	public String type;

	public FirmwareVerReqPayload(String type) {
		this.type=type;
	}

	@Override
	public ResPayload newResPayload() {
		return new FirmwareVerResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		return "FirmwareVerReqPayload [type=" + type + "]";
	}
	
	
}
