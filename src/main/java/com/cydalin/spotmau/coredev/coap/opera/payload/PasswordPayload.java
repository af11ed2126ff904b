/*
 * Request payload holding a password and a privilege id, both set once by the constructor; valid
 * always returns 0, and each response is read into a new JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.opera.payload;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.json.JsonPayload2;

public class PasswordPayload extends JsonRequest2 {

    public String pwd;
    public int privil_id;

    public PasswordPayload(String pwd, int privil) {
        this.pwd = pwd;
        this.privil_id = privil;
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
