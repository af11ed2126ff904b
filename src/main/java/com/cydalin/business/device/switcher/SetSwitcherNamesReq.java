/*
 * Request holding a device id, a device name and a list of ChannelInf entries; toString prints all
 * three.
 */
package com.cydalin.business.device.switcher;

import java.util.ArrayList;

public class SetSwitcherNamesReq {

	public String  device_id;
	public String name;
	public ArrayList<ChannelInf>  channels;	

	
	@Override
	public String toString() {
		return "SetSwitcherNamesReq [device_id=" + device_id + ", name=" + name + ", channels=" + channels + "]";
	}

}
