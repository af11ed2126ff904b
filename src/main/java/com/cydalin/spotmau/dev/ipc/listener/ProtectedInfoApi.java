package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.spotmau.dev.ipc.bean.GetMdbExtendInfoReq;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbExtendInfoRes;

import app.net.http.model.ApiResponse;

import retrofit2.Call;
import retrofit2.v.l;

/**
 * Retrofit service that sends a GetMdbExtendInfoReq and returns the extend info wrapped in
 * ApiResponse.
 */
public interface ProtectedInfoApi {

    @l("/device/get_protected_info_by_user/")
    Call<ApiResponse<GetMdbExtendInfoRes.MdbExtendInfo>> getProtectedInfo(@retrofit2.v.a_2 GetMdbExtendInfoReq dto);
}
