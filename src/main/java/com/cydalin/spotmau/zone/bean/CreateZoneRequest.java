/*
 * Request body for creating a zone, carrying its name, bound users, user token and home id. The
 * constructor leaves icon and parent_id at their defaults.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

import java.util.List;

public class CreateZoneRequest extends JsonRequest {
    public String zone_name;
    public String icon;
    public int parent_id;
    public List<ZoneBindUser> bind_users;
    public String user_token;
    public int home_id;

    public CreateZoneRequest(String zone_name, List<ZoneBindUser> bind_users, String userToken, int homeId) {
        this.zone_name = zone_name;
        this.bind_users = bind_users;
        this.user_token = userToken;
        this.home_id = homeId;
    }

    /**
     * Pairs this request with CreateZoneResponse as the type its reply is decoded into.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return new CreateZoneResponse();
    }
}
