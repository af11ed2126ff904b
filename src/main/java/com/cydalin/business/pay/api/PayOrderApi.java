/*
 * Retrofit interface that posts a PayOrderReq to the app payment order endpoint; the result maps
 * each payment channel name to its parameters.
 */
package com.cydalin.business.pay.api;

import app.net.http.model.ApiResponse;

import com.cydalin.business.pay.model.PayOrderReq;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PayOrderApi {
    @POST("/v1/payment/order/app-pay")
    Call<ApiResponse<HashMap<String, HashMap<String, String>>>> placeOrder(@Body PayOrderReq orderReq);
}
