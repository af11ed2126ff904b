/*
 * Request body that carries a device id and the fields to fetch, which default to name and
 * channels.
 */
package com.cydalin.business.device.switcher.bean;

public class GetSwitcherInfReq {
	public String device_id;
	public String[] params=new String[]{"name","channels"};
}
