/*
 * Request that carries one password, answered by a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 密码请求负载
 */
public class LockPwdPayload extends JsonRequest2 {

    public LockPwdPayload(String pwd) {
        this.pwd = pwd;
    }


    public String pwd;

    @Override
    public String toString() {
        // Prints a fixed mask in place of pwd, so the password value never appears in the output.
        return "DlockAddUserResPayload{" +
                "String = XXXXXXX"+
                '}';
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
