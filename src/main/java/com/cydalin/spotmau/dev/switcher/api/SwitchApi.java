/*
 * Retrofit interface with two POST endpoints that read and write switch information. Each request
 * object is sent as the body, and the reply is wrapped in ApiResponse.
 */
package com.cydalin.spotmau.dev.switcher.api;

import com.cydalin.spotmau.dev.switcher2.GetSwitcherInfReq;
import com.cydalin.spotmau.dev.switcher2.SetSwitcherInfoReq;
import com.cydalin.spotmau.dev.switcher2.SwitcherInf;

import app.net.http.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SwitchApi {
    @POST("/device/get_info/")
    Call<ApiResponse<SwitcherInf>> getSwitchInfo(@Body GetSwitcherInfReq request);

    @POST("/device/set_info/")
    Call<ApiResponse<Void>> setSwitchInfo(@Body SetSwitcherInfoReq request);
}
