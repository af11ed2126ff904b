/*
 * Declares two Retrofit POST endpoints. One uploads a raw request body as the app log, and the
 * other sends a LogReport; both return a payload-free ApiResponse.
 */
package com.cydalin.spotmau.Log.api;

import app.net.http.model.ApiResponse;
import com.cydalin.spotmau.Log.model.LogReport;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogApi {

    @POST("/applog/upload/")
    Call<ApiResponse<Void>> uploadAppLog(@Body RequestBody file);


    @POST("/v1/app/fault/report/")
    Call<ApiResponse<Void>> reportFault(@Body LogReport logInfo);
}
