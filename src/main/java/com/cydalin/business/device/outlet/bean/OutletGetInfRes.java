package com.cydalin.business.device.outlet.bean;

/**
 * The cloud's answer to {@link OutletGetInfReq}.
 */
public class OutletGetInfRes {
	public int status;
	public String msg;
	public OutletInfo result;
}
