package com.cydalin.spotmau.upgrade.api;

import com.cydalin.spotmau.upgrade.bean.UpgradeRequest;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import app.net.http.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UpgradeApi {

    /**
     * Sends the UpgradeRequest as the body, and the answer wraps VersionInfo in ApiResponse.
     */
    @POST("/v1/ota/common/check-upgrade/")
    Call<ApiResponse<VersionInfo>> checkUpgrade(@Body UpgradeRequest request);

}
