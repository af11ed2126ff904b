package com.cydalin.spotmau.dev.curtain.api;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.dev.curtain.payload.CurtainInfoReqPayload;
import com.cydalin.spotmau.dev.curtain.payload.CurtainInfoResPayload;
import com.cydalin.spotmau.dev.curtain.payload.CurtainSetReqPayload;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 窗帘HTTP服务
 *
 */

public interface CurtainApi {

    /**
     * 设置窗帘类型
     */
    @POST("/device/set_protected_info_by_user/")
    Call<ApiResponse<Void>> setProtectedInfo(@Body CurtainSetReqPayload reqPayload);

    /**
     * 获取窗帘类型
     */
    @POST("/device/get_protected_info_by_user/")
    Call<ApiResponse<CurtainInfoResPayload.CurtainInfo>> getProtectedInfo(@Body CurtainInfoReqPayload reqPayload);
}
