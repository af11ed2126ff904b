/*
 * Retrofit declarations of the cloud-storage HTTP endpoints. The four POST calls send a JSON body
 * and get their result wrapped in ApiResponse. The device-profile GET sends the device id as a
 * query parameter and reads a bare list with no wrapper. Each method returns an unexecuted
 * retrofit2.Call, so the caller decides whether to run it synchronously or enqueue it.
 */
package com.cydalin.business.cloudstore.api;

import app.net.http.model.ApiResponse;

import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.business.cloudstore.model.OrderPayReq;
import com.cydalin.business.cloudstore.model.OrderPayResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CloudStoreHttpApi {
	@POST("/v1/vas/cloud-storage/get-packages")
	retrofit2.Call<ApiResponse<List<CloudStorePackageInfo>>> getPackages(@retrofit2.http.Body Map<String, Object> params);


	@POST("/v1/order/cloud-storage/get-paid-packages/")
	retrofit2.Call<ApiResponse<List<CloudStoreRecord>>> getPaidPackages(@retrofit2.http.Body Map<String, Object> params);


	/**
	 * The body is decoded straight into a list, so no ApiResponse status or message is available
	 * for this call.
	 */
	@retrofit2.http.GET("/v5/cloud_store/profile/device")
	retrofit2.Call<List<DeviceCloudStoreInfo>>getDeviceProfile(@Query("device_id") String id);


	/**
	 * The body is an OrderPayReq, which carries the order number and the user token.
	 */
	@POST("/v1/payment/order/pay-result")
	retrofit2.Call<ApiResponse<OrderPayResult>> queryOrderPayResult(@retrofit2.http.Body OrderPayReq params);


	@POST("/v1/order/cloud-storage/add-order")
	retrofit2.Call<ApiResponse<CloudStoreOrderInfo>> createOrder(@retrofit2.http.Body CloudStoreAddOrderReq params);
}
