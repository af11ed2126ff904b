package com.cydalin.business.device.cbox.bean;

import com.cydalin.business.upgrade.bean.DevSaveInfo;

/**
 * Firmware version reply that also carries the progress of a running upgrade.
 */
public class ResFirmwareVerPayload extends FirmwareVerResPayload {

	public DevSaveInfo devSaveInfo;

	@Override
	public String toString() {
		return "ResFirmwareVerPayload [version=" + version + ", devSaveInfo=" + devSaveInfo + "]";
	}
}
