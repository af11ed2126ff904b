/*
 * Body for the info query: device_id plus a default list of three requested fields. Replies parse
 * into GetSwitcherInfRes.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class GetSwitcherInfReq extends JsonRequest {

    public String device_id;

    public String[] params = new String[]{
            "name", "channels", "name_setting"
    };

    @Override
    public JsonPayload2 newResPayload() {
        return new GetSwitcherInfRes();
    }
}
