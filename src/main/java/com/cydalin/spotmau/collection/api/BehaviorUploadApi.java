/*
 * Retrofit endpoint that POSTs a prebuilt request body to the behavior-upload path and expects a
 * response with no data.
 */
package com.cydalin.spotmau.collection.api;

import app.net.http.model.ApiResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BehaviorUploadApi {
    @POST("/applog/upload_behavior/")
    Call<ApiResponse<Void>> uploadBehavior(@Body RequestBody body);
}
