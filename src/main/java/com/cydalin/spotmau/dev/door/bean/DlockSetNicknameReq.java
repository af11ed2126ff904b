/*
 * Request carrying a device id, user token, lock user id and new nickname, whose replies parse
 * into a plain JsonPayload2.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/** 设置锁用户昵称 */
public class DlockSetNicknameReq extends JsonRequest2 {
	public String device_id;
	public String user_token;

	public int lock_user_id;//锁用户ID
	public String nickname;

	/**
	 * Parameters arrive as deviceId, userToken, nickname, lockUserId, an order that differs from
	 * the field order.
	 */
	public DlockSetNicknameReq(String deviceId, String userToken, String nickname, int lockUserId) {
		this.device_id = deviceId;
		this.user_token = userToken;
		this.lock_user_id = lockUserId;
		this.nickname = nickname;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new JsonPayload2();
	}

	/**
	 * Returns 0 without checking any field, including a null nickname.
	 */
	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		return "DlockSetNicknameReqPayload{" +
				"device_id='" + device_id + '\'' +
				", user_token='" + user_token + '\'' +
				", nickname='" + nickname + '\'' +
				", lock_user_id=" + lock_user_id +
				'}';
	}
}
