/*
 * Request body carrying a privilege id, a password id and an admin password under the JSON keys
 * pid, pwid and aep. newResPayload returns null instead of a response object, and valid() always
 * returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.google.gson.annotations.SerializedName;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class AdminPasswordPayload extends JsonRequest2 {
    @SerializedName("pid")
    public Integer privil_id;
    @SerializedName("pwid")
    public Integer pwd_id;
    @SerializedName("aep")
    public String admin_pwd;

    public AdminPasswordPayload() {
    }

    @Override
    public JsonPayload2 newResPayload() {
        return null;
    }

    @Override
    public int valid() {
        return 0;
    }
}
