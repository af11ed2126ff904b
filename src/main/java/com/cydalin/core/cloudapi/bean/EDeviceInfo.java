/*
 * Adds firmware version and strainer strings to EDevice; toString prints only these two, not the
 * inherited fields.
 */
package com.cydalin.core.cloudapi.bean;

public class EDeviceInfo extends EDevice{
	public String firmwareVersion;
	public String strainer;
	@Override
	public String toString() {
		return "EDeviceInfo [firmwareVersion=" + firmwareVersion
				+ ", strainer=" + strainer + "]";
	}
}
