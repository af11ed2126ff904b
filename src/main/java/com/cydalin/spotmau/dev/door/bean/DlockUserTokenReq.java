/*
 * Request carrying only a device id and user token; newResPayload builds a DlockUserTokenRes, and
 * valid() returns 0 without checks.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.json.JsonPayload2;

public class DlockUserTokenReq extends JsonRequest2 {
	public String device_id;
	public String user_token;

	public DlockUserTokenReq(String device_id, String user_token) {
		this.device_id = device_id;
		this.user_token = user_token;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new DlockUserTokenRes();
	}

	@Override
	public int valid() {
		return 0;
	}
}
