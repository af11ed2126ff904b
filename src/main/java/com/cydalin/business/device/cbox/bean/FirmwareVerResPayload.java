/*
 * Response body holding a single version string, which is null until it is assigned.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ResPayload;

public class FirmwareVerResPayload extends ResPayload {
	public String version;

	@Override
	public String toString() {
		return "FirmwareVerReqPayload [version=" + version + "]";
	}
	
}
