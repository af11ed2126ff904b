/*
 * Plain data holder for a switch's id, name and channel list, filled by the info request and
 * copied into name updates.
 */
package com.cydalin.business.device.switcher;

import java.util.ArrayList;

public class SwitcherInf {
	
	public String device_id;
	public String name;
	public ArrayList<ChannelInf> channels;

}
