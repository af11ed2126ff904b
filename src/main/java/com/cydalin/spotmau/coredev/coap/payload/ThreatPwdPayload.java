/*
 * Request that carries three strings (pwd, threat_pwd and threat_pwd_encry), all set by the
 * constructor with no check that any is non-null; the reply is a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class ThreatPwdPayload extends JsonRequest2 {
    public String pwd;
    public String threat_pwd;
    public String threat_pwd_encry;

    public ThreatPwdPayload(String pwd, String threat_pwd, String threat_pwd_encry) {
        this.pwd=pwd;
        this.threat_pwd=threat_pwd;
        this.threat_pwd_encry=threat_pwd_encry;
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
