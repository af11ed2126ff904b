/*
 * Deprecated request carrying a password and a privilege id; replies parse into a plain
 * JsonPayload2, and valid() always returns 0.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

@Deprecated
public class DlockPwdReq extends JsonRequest2{

	public String pwd;
	public int privil_id;

	public DlockPwdReq(String pwd,int privil_id){
		this.pwd = pwd;
		this.privil_id = privil_id;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new JsonPayload2();
	}

	@Override
	public int valid() {
		return 0;
	}
}
