/*
 * Places a payment order and turns the server reply into a PayResult that tells the caller which
 * payment channel to use and what to pass to it. createOrder enqueues a signed HTTPS request
 * through PayOrderApi. It reports through the callback once per call when the callback is
 * non-null: code 200 with a PayResult on success, otherwise an error code with a null result.
 */
package com.cydalin.business.pay;

import com.cydalin.business.pay.api.PayOrderApi;
import com.cydalin.business.pay.model.PayOrderReq;
import com.cydalin.business.pay.model.PayResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.JsonUtils;
import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayManager {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static final class InstanceHolder {
        public final static PayManager INSTANCE = new PayManager();
    }

    public static PayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void createOrder(PayOrderReq orderReq, final ResultCallback<PayResult> callback) {
        // A null request fails at once with code 1001 and makes no network call.
        if (orderReq == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        ServiceFactory.createSignedService(
                PayOrderApi.class,
                new RequestConfig.Builder().ocsApi().https(true).build()
        ).placeOrder(
                orderReq
        ).enqueue(new Callback<ApiResponse<HashMap<String, HashMap<String, String>>>>() {
            @Override
            public void onFailure(Call<ApiResponse<HashMap<String, HashMap<String, String>>>> call, Throwable t) {
                if (callback != null) {
                    // Transport failures are turned into a code by HttpHelper.resolveErrorCode.
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<HashMap<String, HashMap<String, String>>>> call, Response<ApiResponse<HashMap<String, HashMap<String, String>>>> response) {
                ApiResponse<HashMap<String, HashMap<String, String>>> apiResponse = response.body();
                // The reported code is the HTTP status, not the body's status. For example, a body
                // status of 500 inside an HTTP 200 reply gives callback code 200 with a null
                // result.
                if (apiResponse == null || 200 != apiResponse.status) {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                    return;
                }

                HashMap<String, HashMap<String, String>> result = apiResponse.result;
                // When the result is null, the HTTP code is reported with a null result.
                if (result != null) {
                    PayResult payResult = new PayResult();
                    // alipay is checked first, so a result holding both keys is treated as alipay.
                    // Its pay_info is the sign_url string, or empty when the alipay entry is null.
                    if (result.containsKey("alipay")) {
                        payResult.pay_way = "alipay";
                        HashMap<String, String> alipay = result.get("alipay");
                        payResult.pay_info = alipay != null? alipay.get("sign_url") : "";
                    } else if (result.containsKey("wxpay")) {
                        payResult.pay_way = "wxpay";
                        // The wxpay map is passed on whole, serialized to JSON as pay_info.
                        payResult.pay_info = JsonUtils.toJson2(result.get("wxpay"));
                    }

                    // If neither key is present, a PayResult with null pay_way and pay_info is
                    // still reported with 200.
                    if (callback != null) {
                        callback.onResultCallback(200, payResult);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(response.code(), null);
                }
            }
        });
    }
}
