/*
 * Request that pairs an integer mode with a password; the constructor sets both, they are sent
 * without any check, and the reply is a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class ModePwdPayload extends JsonRequest2 {
    public int mode;
    public String pwd;

    public ModePwdPayload(int mode,String pwd) {
        this.mode=mode;
        this.pwd=pwd;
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
