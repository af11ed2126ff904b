/*
 * Declares the cloud-storage operations the app uses: creating orders, listing and choosing
 * packages, reading per-device purchase records and storage status, and checking payment results.
 * Methods that take a ResultCallback deliver their result through it. The get methods,
 * getTrialPackage and describePackage return their value directly.
 */
package com.cydalin.business.cloudstore.api;

import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.common.ResultCallback;

import java.util.List;
import java.util.Map;

public interface CloudStoreApi {
	/**
	 * The callback receives a CloudStoreOrderInfo carrying the new order's id, order number and
	 * amount.
	 */
	void createOrder(CloudStoreAddOrderReq params, ResultCallback<CloudStoreOrderInfo> callback);

	void requestPackages(int commodity_type, ResultCallback<List<CloudStorePackageInfo>> callback);

	List<CloudStorePackageInfo> getPackages(int commodity_type);

	CloudStorePackageInfo getTrialPackage();

	void selectPackage(CloudStorePackageInfo info);

	/**
	 * The order passed here is the kind of value getLastOrder hands back.
	 */
	void saveOrder(CloudStoreOrder order);

	CloudStoreOrder getLastOrder();

	void queryCloudStoreRecords(String did, ResultCallback<List<CloudStoreRecord>> callback);

	List<CloudStoreRecord> getRecords(String did);

	DeviceCloudStoreInfo getCloudStoreInfo(String did);

	void queryRecordsByDevices(List<String> devices, ResultCallback<Map<String, List<CloudStoreRecord>>> callback);

	List<CloudStoreRecord> getUsageRecords(String did);

	void refreshCloudStoreInfos(List<String> did, ResultCallback<List<DeviceCloudStoreInfo>> callback);

	/**
	 * The callback receives an OrderPayResult, whose isPaySuccess tells whether the order counts
	 * as paid.
	 */
	void queryPayResult(String orderNo, ResultCallback<OrderPayResult> callback);

	/**
	 * Takes both the device's storage status and its records, and returns a single String.
	 */
	String describePackage(DeviceCloudStoreInfo info, List<CloudStoreRecord> records);
	void queryCloudStoreInfos(List<String> devices, ResultCallback<List<DeviceCloudStoreInfo>> callback);

	List<DeviceCloudStoreInfo> getAllCloudStoreInfos();
}
