/*
 * Holds a switcher channel's display name, id and status; SetSwitcherNamesReq sends a list of
 * these.
 */
package com.cydalin.business.device.switcher;

public class ChannelInf {

	public String channelName;
	public String id;
	int status;

}
