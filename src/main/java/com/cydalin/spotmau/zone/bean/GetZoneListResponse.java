/*
 * Reply payload whose result is the home's zones as ZoneInfo entries.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class GetZoneListResponse extends JsonResponse {
    public List<ZoneInfo> result;
}
