/*
 * Reply payload for zone creation; its result holds the new zone's id, layer and parent id.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.json.JsonResponse;

public class CreateZoneResponse extends JsonResponse {
    public CreateZoneResult result;

    public static class CreateZoneResult {
        public int zone_id;
        public String layer;
        public int parent_id;
    }
}
