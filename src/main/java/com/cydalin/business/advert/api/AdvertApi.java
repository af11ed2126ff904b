/*
 * Retrofit contract for the recommended-ad endpoint: both overloads POST to the same path, one
 * with a raw map body and one with a typed request, and each returns an ApiResponse wrapping a
 * list of adverts.
 */
package com.cydalin.business.advert.api;

import app.net.http.model.ApiResponse;
import com.cydalin.business.advert.model.Advert;
import com.cydalin.business.advert.model.GetRecommendAdReq;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AdvertApi {
    /**
     * 获取推荐广告
     */
    @POST("/v1/advertisement/advertisement/get-recommend-ad/")
    Call<ApiResponse<List< Advert >>> getRecommendAd(@Body Map<String,Object> params);

    /**
     * 获取推荐广告
     */
    @POST("/v1/advertisement/advertisement/get-recommend-ad/")
    Call<ApiResponse<List< Advert >>> getRecommendAd(@Body GetRecommendAdReq req);
}
