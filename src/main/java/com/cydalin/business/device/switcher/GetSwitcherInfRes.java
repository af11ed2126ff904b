/*
 * Response carrying a SwitcherInf result together with a message and a status code.
 */
package com.cydalin.business.device.switcher;

public class GetSwitcherInfRes {
	
	public SwitcherInf result;
	String msg;
	int status;

}
