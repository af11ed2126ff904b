/*
 * Retrofit interface that posts a SetFamilyLocationReq as the request body to the home location
 * update endpoint.
 */
package com.cydalin.business.location.api;

import app.net.http.model.ApiResponse;

import com.cydalin.business.location.model.SetFamilyLocationReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HomeLocationApi {
    @POST("/home/update_location/")
    Call<ApiResponse<Void>> updateLocation(@Body SetFamilyLocationReq req);
}
