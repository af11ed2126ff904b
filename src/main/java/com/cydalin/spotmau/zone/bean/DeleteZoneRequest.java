/*
 * Request body naming the zone to delete, with the user token and home id. Unlike the create and
 * list requests, it does not override newResPayload.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.json.JsonRequest;

public class DeleteZoneRequest extends JsonRequest {
    public int zone_id;
    public String user_token;
    public int home_id;

    public DeleteZoneRequest(int zoneId, String userToken, int homeId) {
        this.user_token = userToken;
        this.home_id = homeId;
        this.zone_id = zoneId;
    }
}
