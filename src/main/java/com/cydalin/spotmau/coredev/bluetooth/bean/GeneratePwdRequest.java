/*
 * Request body for password generation, carrying device id, user token, password and product id in
 * public fields set by the constructor; newResPayload pairs it with GeneratePwdResponse.
 */
package com.cydalin.spotmau.coredev.bluetooth.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class GeneratePwdRequest extends JsonRequest2 {

    public String device_id;
    public String user_token;
    public String password;
    public String product_id;

    public GeneratePwdRequest(String device_id, String user_token, String password, String product_id) {
        this.device_id = device_id;
        this.user_token = user_token;
        this.password = password;
        this.product_id = product_id;
    }


    @Override
    public JsonPayload2 newResPayload() {
        return new GeneratePwdResponse();
    }

    /**
     * valid() does no field checks and always returns 0.
     */
    @Override
    public int valid() {
        return 0;
    }
}
