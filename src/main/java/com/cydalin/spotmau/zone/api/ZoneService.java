package com.cydalin.spotmau.zone.api;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.zone.bean.CreateZoneRequest;
import com.cydalin.spotmau.zone.bean.DeleteZoneRequest;
import com.cydalin.spotmau.zone.bean.GetZoneListRequest;
import com.cydalin.spotmau.zone.bean.UpdateZoneRequest;
import com.cydalin.spotmau.zone.bean.ZoneBrief;
import com.cydalin.spotmau.zone.bean.ZoneInfo;

import io.reactivex.i;

import java.util.List;

import retrofit2.v.a_2;
import retrofit2.v.l;

/**
 * Zone endpoints. Every request bean carries user_token and home_id. Create and update reply with
 * a ZoneBrief; delete replies with no payload.
 */
public interface ZoneService {

    /**
     * Each ZoneInfo in the reply is linked to its parent by parent_id.
     */
    @l("/home/get_zone_list")
    i<ApiResponse<List<ZoneInfo>>> getZoneList(@a_2 GetZoneListRequest request);

    @l("/home/create_zone")
    i<ApiResponse<ZoneBrief>> createZone(@a_2 CreateZoneRequest request);

    @l("/home/del_zone")
    i<ApiResponse<Void>> deleteZone(@a_2 DeleteZoneRequest request);

    @l("/home/update_zone")
    i<ApiResponse<ZoneBrief>> updateZone(@a_2 UpdateZoneRequest request);
}
