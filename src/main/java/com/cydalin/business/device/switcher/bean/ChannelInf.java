/*
 * Holds one channel's id, ch value, display name and a package-private status.
 */
package com.cydalin.business.device.switcher.bean;

public class ChannelInf {
	public String id;
	public String ch;
	public String channelName;
	int status;
}
