/*
 * Retrofit interface for the WeChat OAuth endpoint that exchanges an authorization code for an
 * access token and openid; WXEntryActivity calls it after a successful login.
 */
package com.cydalin.spotmau.wxapi.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.cydalin.spotmau.wxapi.model.WxAccessTokenResponse;

public interface WxAccessTokenApi {
    /**
     * The four parameters are sent as query-string values on a GET request.
     */
    @GET("/sns/oauth2/access_token")
    Call<WxAccessTokenResponse> getAccessToken(@Query("appid") String appid,
                                                    @Query("secret") String secret,
                                                    @Query("code") String code,
                                                    @Query("grant_type") String grant_type);
}
