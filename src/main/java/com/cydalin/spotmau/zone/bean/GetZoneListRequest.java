/*
 * Request body for fetching the zones of one home, identified by user token and home id.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class GetZoneListRequest extends JsonRequest {
    public String user_token;
    public int home_id;

    public GetZoneListRequest(String userToken, int homeId) {
        this.user_token = userToken;
        this.home_id = homeId;
    }

    /**
     * Replies are decoded as GetZoneListResponse, whose result is a list of ZoneInfo.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return new GetZoneListResponse();
    }
}
