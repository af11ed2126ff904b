/*
 * Request carrying a device id, user token, lock user id and bind user id, whose replies parse
 * into DlockUserInfoResPayload.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class DlockBindUserReq extends JsonRequest2{
	public int bind_user_id;
	public String device_id;
	public String user_token;
	public int lock_user_id;

	/**
	 * The argument order puts lock_user_id before bind_user_id, unlike the field order, and both
	 * are ints, so swapping them still compiles.
	 */
	public DlockBindUserReq(String device_id, int lock_user_id, int bind_user_id,String user_token) {
    this.device_id = device_id;
    this.bind_user_id = bind_user_id;
    this.lock_user_id = lock_user_id;
    this.user_token = user_token;
  }

	@Override
	public JsonPayload2 newResPayload() {
		return new DlockUserInfoResPayload();
	}

	/**
	 * Returns 0 without checking any field.
	 */
	@Override
	public int valid() {
		return 0;
	}
}
