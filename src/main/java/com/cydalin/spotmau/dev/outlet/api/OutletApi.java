/*
 * Retrofit interface for the cloud device endpoints. Both calls POST a JSON body and return an
 * ApiResponse, which carries OutletInfo on read and no payload on write.
 */
package com.cydalin.spotmau.dev.outlet.api;

import com.cydalin.spotmau.dev.outlet.bean.OutletInfo;
import com.cydalin.spotmau.dev.outlet.bean.OutletInfoRequest;
import com.cydalin.spotmau.dev.outlet.bean.OutletUpdateRequest;

import app.net.http.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OutletApi {

    /**
     * 获取插座信息
     */
    @POST("/device/get_info/")
    Call<ApiResponse<OutletInfo>> getDeviceInfo(@Body OutletInfoRequest req);

    /**
     * 设置插座信息
     */
    @POST("/device/set_info/")
    Call<ApiResponse<Void>> setDeviceInfo(@Body OutletUpdateRequest req);


}
