/*
 * Request payload with a password and user id whose response factory returns an AddUserRes; the
 * boxed timeout is never set by the constructor and stays null until assigned.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class VerifyPasswordReq extends JsonRequest2 {

    public String pwd;
    public int user_id;
    public Integer timeout;

    public VerifyPasswordReq(String pwd, int user_id) {
        this.pwd = pwd;
        this.user_id = user_id;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new AddUserRes();
    }

    @Override
    public int valid() {
        return 0;
    }
}
