/*
 * Retrofit service that POSTs a GetMdbExtendInfoReq body to the protected-info endpoint. It
 * returns a Call wrapping an ApiResponse of MdbExtendInfo, and the request runs when the Call is
 * executed or enqueued.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.spotmau.dev.ipc.bean.GetMdbExtendInfoReq;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbExtendInfoRes;

import app.net.http.model.ApiResponse;

import retrofit2.http.Body;
import retrofit2.Call;
import retrofit2.http.POST;

public interface ProtectedInfoApi {

    @POST("/device/get_protected_info_by_user/")
    Call<ApiResponse<GetMdbExtendInfoRes.MdbExtendInfo>> getProtectedInfo(@Body GetMdbExtendInfoReq dto);
}
