/*
 * Request body for updating a zone. It has no constructor, so callers assign the fields they need
 * directly. Its reply reuses the create reply type, CreateZoneResponse.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

import java.util.List;

public class UpdateZoneRequest extends JsonRequest {
    public int zone_id;
    public String zone_name;
    public int parent_id;
    public List<ZoneBindUser> bind_users;
    public List<String> bind_devices;
    public List<Integer> bind_scenes;
    public String icon;
    public String user_token;
    public int home_id;

    @Override
    public JsonPayload2 newResPayload() {
        return new CreateZoneResponse();
    }
}
