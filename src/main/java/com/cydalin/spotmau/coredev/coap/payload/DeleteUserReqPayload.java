/*
 * Request payload that carries a password and a user id for deleting a user, answered by a bare
 * JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * delete user request
 */
public class DeleteUserReqPayload extends JsonRequest2 {

    public DeleteUserReqPayload(String pwd, int user_id) {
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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DlockDeleteUserReqPayload{");
        // Masks the password: a set pwd prints as *** and a null one as null, giving pwd='***' or
        // pwd='null' and never the value itself.
        sb.append("pwd='").append(pwd == null ? null : "***").append('\'');
        sb.append(", user_id=").append(user_id);
        sb.append('}');
        return sb.toString();
    }
}
