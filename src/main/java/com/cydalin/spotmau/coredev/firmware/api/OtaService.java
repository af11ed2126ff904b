/*
 * Declares the two signed OTA POST endpoints: a single-device upgrade check and a batch check.
 * Each sends its request object as the body and returns the reply wrapped in ApiResponse.
 */
package com.cydalin.spotmau.coredev.firmware.api;

import com.cydalin.spotmau.coredev.ota.bean.DevBatchNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionResult;
import com.cydalin.spotmau.coredev.ota.bean.DevVersionInfo;

import java.util.List;

import app.net.http.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OtaService {

   /**
    * Returns at most the version data for one device; DevUpgradeManager uses only the first entry
    * of its versions.
    */
   @POST("/v1/ota/device/check-upgrade")
    Call<ApiResponse<DevNewVersionResult>> checkUpgrade(@Body DevNewVersionReq req);

    @POST("/v1/ota/dependencies/check-device-upgrade")
    Call<ApiResponse<List<DevVersionInfo>>> checkDeviceUpgrade(@Body DevBatchNewVersionReq req);
}
