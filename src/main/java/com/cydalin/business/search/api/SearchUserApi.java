/*
 * Retrofit endpoint that POSTs the search request as the body to /search/user/ and wraps the reply
 * in ApiResponse.
 */
package com.cydalin.business.search.api;

import app.net.http.model.ApiResponse;

import com.cydalin.business.search.model.SearchUserRequest;
import com.cydalin.business.search.model.SearchUserResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchUserApi {
    @POST("/search/user/")
    Call<ApiResponse<SearchUserResult>> searchUser(@Body SearchUserRequest request);
}
