/*
 * Request that carries a password and an optional privil_id, answered by a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class PrivilPwdPayload extends JsonRequest2 {

    public String pwd;
    /**
     * Is boxed so the one-argument constructor can leave it null.
     */
    public Integer privil_id;

    public PrivilPwdPayload(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Autoboxes the int argument into privil_id.
     */
    public PrivilPwdPayload(String pwd, int privil_id) {
        this.pwd = pwd;
        this.privil_id = privil_id;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
