package com.cydalin.spotmau.dev.outlet.api;

import com.cydalin.spotmau.dev.outlet.bean.OutletInfo;
import com.cydalin.spotmau.dev.outlet.bean.OutletInfoRequest;
import com.cydalin.spotmau.dev.outlet.bean.OutletUpdateRequest;

import app.net.http.model.ApiResponse;

import retrofit2.Call;
import retrofit2.v.a_2;
import retrofit2.v.l;

/**
 * Each call wraps its payload in ApiResponse; setDeviceInfo returns no result, so callers only get
 * the status.
 */
public interface OutletApi {

    /**
     * 获取插座信息
     */
    @l("/device/get_info/")
    Call<ApiResponse<OutletInfo>> getDeviceInfo(@a_2 OutletInfoRequest req);

    /**
     * 设置插座信息
     */
    @l("/device/set_info/")
    Call<ApiResponse<Void>> setDeviceInfo(@a_2 OutletUpdateRequest req);


}
