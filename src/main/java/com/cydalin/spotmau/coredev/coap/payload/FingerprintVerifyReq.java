/*
 * Request payload with password, user id and fingerprint id, whose response factory returns an
 * AddUserRes. timeout is a boxed Integer the constructor never sets, so it stays null unless
 * assigned.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class FingerprintVerifyReq extends JsonRequest2 {

    public String pwd;
    public int user_id;
    public int fp_id;
    public Integer timeout;

    public FingerprintVerifyReq(String pwd, int userId, int fpId) {
        this.pwd = pwd;
        this.user_id = userId;
        this.fp_id = fpId;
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
