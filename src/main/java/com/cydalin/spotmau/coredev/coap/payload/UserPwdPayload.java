/*
 * Request that pairs a password with a user id; the constructor sets both, they are accepted
 * without checks, and the reply is a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 用户密码负载
 */

public class UserPwdPayload extends JsonRequest2 {
    public UserPwdPayload(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    public String pwd;
    public int user_id;

    @Override
    public int valid() {
        return 0;
    }

	@Override
	public JsonPayload2 newResPayload() {
		return new JsonPayload2();
	}
}
