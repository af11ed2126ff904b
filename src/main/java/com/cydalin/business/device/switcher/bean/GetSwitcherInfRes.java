package com.cydalin.business.device.switcher.bean;

/**
 * The cloud's answer with the switcher information (name and channels).
 */
public class GetSwitcherInfRes {

	public SwitcherInf result;
	String msg;
	int status;

}
