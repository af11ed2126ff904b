/*
 * Request body for reading a device's protected info; the token is read once when the object is
 * built, and params names the entries to return.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

import app.net.http.HttpHelper;

public class CurtainInfoReqPayload extends JsonRequest {
    public String user_token = HttpHelper.getAuthToken();
    public String device_id;
    public String[] params;

    @Override
    public JsonPayload2 newResPayload() {
        return new CurtainInfoResPayload();
    }
}
