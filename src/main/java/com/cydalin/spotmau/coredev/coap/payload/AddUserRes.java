/*
 * Reply to an add-user request that holds the user id and the fp_id returned by the device, with a
 * string form for logging.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

/**
 * 添加用户响应负载
 */

public class AddUserRes extends JsonPayload2 {

	public int user_id;
	public int fp_id;

	@Override
	public String toString() {
		return "DlockAddUserResPayload{" +
				"user_id=" + user_id +
				"fp_id=" + fp_id +
				'}';
	}
}
