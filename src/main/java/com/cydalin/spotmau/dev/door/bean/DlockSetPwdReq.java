/*
 * Request sending a password with a device id, user token and product id. newResPayload returns a
 * DlockGeneratePwdRes, whose result holds the encrypted password.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class DlockSetPwdReq extends JsonRequest2{

	public String device_id;

	public String user_token;

	public String password;

	public String product_id;

	public DlockSetPwdReq(String device_id, String user_token, String password, String product_id){
		this.device_id = device_id;
		this.user_token = user_token;
		this.password = password;
		this.product_id = product_id;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new DlockGeneratePwdRes();
	}

	/**
	 * Returns 0 without checking any field.
	 */
	@Override
	public int valid() {
		return 0;
	}
}
