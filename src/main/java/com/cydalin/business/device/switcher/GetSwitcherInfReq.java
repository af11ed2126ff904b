/*
 * Request for a device's switcher info; params defaults to the two keys "name" and "channels".
 */
package com.cydalin.business.device.switcher;

public class GetSwitcherInfReq {

	public String device_id;	
	public String[] params = new String[] {"name","channels"};

}
