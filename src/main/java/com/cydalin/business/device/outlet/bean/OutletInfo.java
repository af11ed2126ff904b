/*
 * Outlet info stored in the cloud: device id, name and per-channel info.
 */
package com.cydalin.business.device.outlet.bean;

import com.cydalin.core.hal.bean.ExtendData;

import java.util.ArrayList;

public class OutletInfo implements ExtendData {
	
	public String device_id;
	
	public String name;
	
	public ArrayList<OutletChannelInfo> channels;
}
