/*
 * Retrofit endpoint that sends a DeviceTokenRequest as the body of a PUT; the response has no body
 * to read.
 */
package com.cydalin.business.message.api;

import com.cydalin.business.message.request.DeviceTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

/**
 * 保存推送token
 */

public interface DeviceTokenApi {

    @PUT("/v5/bs/mobile_device_token")
    Call<Void> registerDeviceToken(@Body DeviceTokenRequest request);

}
