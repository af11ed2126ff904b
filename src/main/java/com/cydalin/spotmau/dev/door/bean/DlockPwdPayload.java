/*
 * Payload that stores the constructor's index in i and its password in p.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

public class DlockPwdPayload extends JsonPayload2 {
	String deviceId;
	int userId;
	public int i;
	public String p;

	public DlockPwdPayload(int index, String pwd) {
		this.i = index;
		this.p = pwd;
	}
}
