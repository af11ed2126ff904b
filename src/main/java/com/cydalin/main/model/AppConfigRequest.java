/*
 * Request body for listing app config, carrying the app identifier, platform and client type;
 * newResPayload has replies parsed into AppConfigResponse.
 */
package com.cydalin.main.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class AppConfigRequest extends JsonRequest {

    public String develop_ident;
    public String platform;
    public String client_type;

    @Override
    public JsonPayload2 newResPayload() {
        return new AppConfigResponse();
    }
}
