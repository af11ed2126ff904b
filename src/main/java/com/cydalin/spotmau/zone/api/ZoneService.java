/*
 * Declares the Retrofit endpoints for listing, creating, deleting and updating zones. Each posts
 * its request object as the body and returns an RxJava Observable of the wrapped ApiResponse.
 */
package com.cydalin.spotmau.zone.api;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.zone.bean.CreateZoneRequest;
import com.cydalin.spotmau.zone.bean.DeleteZoneRequest;
import com.cydalin.spotmau.zone.bean.GetZoneListRequest;
import com.cydalin.spotmau.zone.bean.UpdateZoneRequest;
import com.cydalin.spotmau.zone.bean.ZoneBrief;
import com.cydalin.spotmau.zone.bean.ZoneInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ZoneService {

    @POST("/home/get_zone_list")
    Observable<ApiResponse<List<ZoneInfo>>> getZoneList(@Body GetZoneListRequest request);

    /**
     * Create and update both answer with a ZoneBrief holding the zone id, parent id and layer;
     * delete carries no payload.
     */
    @POST("/home/create_zone")
    Observable<ApiResponse<ZoneBrief>> createZone(@Body CreateZoneRequest request);

    @POST("/home/del_zone")
    Observable<ApiResponse<Void>> deleteZone(@Body DeleteZoneRequest request);

    @POST("/home/update_zone")
    Observable<ApiResponse<ZoneBrief>> updateZone(@Body UpdateZoneRequest request);
}
