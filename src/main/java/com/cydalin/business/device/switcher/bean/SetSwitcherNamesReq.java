/*
 * Request body that carries a device id, a name and ChannelInf entries; toString prints all three
 * for logging.
 */
package com.cydalin.business.device.switcher.bean;

import java.util.ArrayList;

public class SetSwitcherNamesReq {
	public String device_id;
	public String name;
	public ArrayList<ChannelInf> channels;
	@Override
	public String toString() {
		return "SetSwitcherNamesReq [device_id=" + device_id + ", name="
				+ name + ", channels=" + channels + "]";
	}
	
	
}
