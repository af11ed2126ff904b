package com.cydalin.core.cloudapi.res;

/**
 * Cloud server base response
 */
public class ECloudResp {
	/**
	 * Outcome code of each call; every subclass adds its own result field.
	 */
	public int status;

	public String msg;
}
