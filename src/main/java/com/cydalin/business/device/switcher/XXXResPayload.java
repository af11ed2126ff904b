/*
 * Response payload that adds two public int fields to the base ResPayload.
 */
package com.cydalin.business.device.switcher;

import com.cydalin.core.command.bean.ResPayload;

public class XXXResPayload extends ResPayload {

	public int xxx;
	public int yy;

}
