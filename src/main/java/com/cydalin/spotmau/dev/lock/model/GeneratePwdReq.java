/*
 * Request body for password generation; newResPayload ties it to GeneratePwdRes, which is the type
 * the reply is parsed into.
 */
package com.cydalin.spotmau.dev.lock.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class GeneratePwdReq extends JsonRequest2 {

    public String device_id;
    public String password;
    public String product_id;
    public String user_token;

    /**
     * The argument order differs from the field order: token comes second, password third and
     * product last.
     */
    public GeneratePwdReq(String deviceId, String token, String password, String product) {
        this.device_id = deviceId;
        this.user_token = token;
        this.password = password;
        this.product_id = product;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new GeneratePwdRes();
    }
}
