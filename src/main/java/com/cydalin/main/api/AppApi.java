/*
 * Retrofit declarations for the app backend: create a device and get its AppId back, update device
 * info, and list cloud config entries. Each call POSTs its request as a JSON body and returns an
 * unsent Call of ApiResponse, which the caller must execute or enqueue.
 */
package com.cydalin.main.api;

import app.net.http.model.ApiResponse;

import com.cydalin.main.model.AppConfigRequest;
import com.cydalin.main.model.AppId;
import com.cydalin.main.model.DeviceCreateRequest;
import com.cydalin.spotmau.main.cloudconfig.CloudConfigEntry;
import com.cydalin.spotmau.user.bean.AppInfoRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppApi {

    @POST("/v1/app/device/create/")
    Call<ApiResponse<AppId>> createDevice(@Body DeviceCreateRequest request);

    /**
     * 修改APP信息接口
     */
    @POST("/v1/app/device/update/")
    Call<ApiResponse<Void>> updateDevice(@Body AppInfoRequest request);

    @POST("/v1/app/config/list/")
    Call<ApiResponse<List<CloudConfigEntry>>> listAppConfig(@Body AppConfigRequest request);

}
