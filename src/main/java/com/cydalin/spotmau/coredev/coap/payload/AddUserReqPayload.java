/*
 * Request payload that carries a password and a user id for adding a user, and names AddUserRes as
 * the object its reply is read into.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 添加用户请求负载
 */

public class AddUserReqPayload extends JsonRequest2 {

    public AddUserReqPayload(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    public String pwd;
    public int user_id;

    /**
     * Accepts every payload, because no field is checked.
     */
    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new AddUserRes();
    }
}
