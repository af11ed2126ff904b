package com.cydalin.business.device.outlet.bean;

/**
 * The cloud's answer to saving the outlet information.
 */
public class OutletSetInfRes {
	public int status;
	public String msg;
}
