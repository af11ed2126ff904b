package com.cydalin.business.device.outlet.bean;

/**
 * Asks the cloud for the information of an outlet.
 */
public class OutletGetInfReq {
	public String device_id;
}
