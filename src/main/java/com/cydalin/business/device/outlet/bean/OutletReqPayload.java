/*
 * Payload for the outlet switch commands, naming the channels to switch.
 */
package com.cydalin.business.device.outlet.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class OutletReqPayload extends ReqPayload {

	/**
	 * Holds the caller's array by reference; it is not copied.
	 */
	public String channels[];
	
	public OutletReqPayload(){}
	
	public OutletReqPayload(String [] channels){
		super();
		this.channels = channels;
	}

	@Override
	public int valid() {
		// Returns 0 for any content, even a null or empty array.
		return 0;
	}

	@Override
	public ResPayload newResPayload() {
		// These commands create no response payload object.
		return null;
	}

}
