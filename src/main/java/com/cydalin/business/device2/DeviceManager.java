/*
 * Keeps an in-memory cache of cloud-storage state for devices and makes the HTTP calls that fill
 * it: device profiles, packages for sale per product, order creation, payment status and
 * per-device usage records. Each request runs asynchronously through Retrofit and reports to a
 * ResultCallback with an HTTP-style code, or with a local code such as 1001 when the input is
 * missing. Successful profile and package responses are merged into the devices list and the
 * per-product package map. Records for several devices are loaded by EffectLoadTask on an App
 * executor: it clears effectsByDevice, lets each EffectCallback refill it, then hands the map to
 * the caller on the main thread.
 */
package com.cydalin.business.device2;

import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.api.CloudStoreHttpApi;
import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreAttr;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.business.cloudstore.model.OrderPayReq;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.UserSettings;
import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设备管理器. Caution: 打包了 HTTP 请求代码.
 */
public class DeviceManager implements CloudStoreApi {

	/**
	 * Holder idiom: INSTANCE is built only when getInstance first touches this class, and JVM
	 * class initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		public static DeviceManager INSTANCE = new DeviceManager();
	}

	/**
	 * Null until the first non-null profile response arrives; an empty list means that first
	 * response held no devices.
	 */
	private List<DeviceCloudStoreInfo> devices = null;
	/**
	 * Last order given to saveOrder; the network paths here never read or write it.
	 */
	private CloudStoreOrder settings;
	/** 用户选中的 (当前) 套餐. */
	private CloudStorePackageInfo commodity;
	/** ProductId ~ Commodities List */
	private HashMap<Integer, List<CloudStorePackageInfo>> commoditiesByProduct;

	/**
	 * Concurrent map because EffectCallback writes it while other code may read it;
	 * package-private so the task helpers in this package can reach it.
	 */
	Map<String/* device_id */, List<CloudStoreRecord>> effectsByDevice = new ConcurrentHashMap<>();

	@Override
	public void refreshCloudStoreInfos(List<String> deviceIds, final ResultCallback<List<DeviceCloudStoreInfo>> callback) {
		// Null or empty ids fail at once with local code 1001, and no request is sent.
		if (null == deviceIds || deviceIds.isEmpty()) {
			if (null != callback) {
				callback.onResultCallback(1001, null);
			}
		} else {
			// Ids are joined with commas into one profile query, e.g. [a, b, c] becomes "a,b,c".
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < deviceIds.size(); i++) {
				items.append(i == 0 ? "" : ",").append(deviceIds.get(i));
			}

			CloudStoreHttpApi service = ServiceFactory.createTokenService(CloudStoreHttpApi.class,
					new RequestConfig.Builder().https(true).build());

			service.getDeviceProfile(items.toString()).enqueue(new Callback<List<DeviceCloudStoreInfo>>() {
				@Override
				public void onFailure(Call<List<DeviceCloudStoreInfo>> call, Throwable t) {
					if (null != callback) {
						callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
					}
				}

				@Override
				public void onResponse(Call<List<DeviceCloudStoreInfo>> call, Response<List<DeviceCloudStoreInfo>> response) {
					// Only HTTP 200 reaches mergeDevices; a 200 with no body is ignored by the
					// merge and reported as 1007.
					if (HttpURLConnection.HTTP_OK == response.code()) {
						List<DeviceCloudStoreInfo> deviceCloudStoreInfos = response.body();
						mergeDevices(deviceCloudStoreInfos);
						if (null != callback) {
							callback.onResultCallback(null == deviceCloudStoreInfos ? 1007 : HttpURLConnection.HTTP_OK, deviceCloudStoreInfos);
						}
					} else {
						if (null != callback) {
							// Any other status is passed through as the code, with no data.
							callback.onResultCallback(response.code(), null);
						}
					}
				}
			});
		}
	}

	/** 获取用户选中的套餐. */
	@Override
	public CloudStorePackageInfo getTrialPackage() {
		return commodity;
	}

	/** 获取已保存的订单. */
	@Override
	public CloudStoreOrder getLastOrder() {
		return settings;
	}

	/** 获取云存储信息列表. */
	@Override
	public List<DeviceCloudStoreInfo> getAllCloudStoreInfos() {
		return devices;
	}

	/**
	 * Delegates to refreshCloudStoreInfos, so every call goes to the network; the cache is read
	 * through getAllCloudStoreInfos instead.
	 */
	@Override
	public void queryCloudStoreInfos(List<String> deviceIds, ResultCallback<List<DeviceCloudStoreInfo>> callback) {
		refreshCloudStoreInfos(deviceIds, callback);
	}

	/**
	 * Folds a fresh profile list into devices: cached entries with a matching device_id are
	 * removed, then the whole new list is appended, so new data replaces old and devices missing
	 * from the response stay. Example: cache [A, B] plus response [B', C] gives [A, B', C].
	 */
	private void mergeDevices(List<DeviceCloudStoreInfo> deviceCloudStoreInfos) {
		if (null == deviceCloudStoreInfos) {
			return;
		}

		if (deviceCloudStoreInfos.isEmpty()) {
			/* 如果首次请求就返回空结果, 保存该空列表做个标记. */
			if (null == devices) {
				devices = deviceCloudStoreInfos;
			}
			return;
		}

		if (null == devices) {
			devices = new ArrayList<>();
		}

		if (devices.isEmpty()) {
			devices.addAll(deviceCloudStoreInfos);
		} else {
			for (DeviceCloudStoreInfo o : deviceCloudStoreInfos) {
				// Walks backwards so a removal doesn't shift indices still to be checked; every
				// cached entry with that id is dropped, not only the first.
				for (int i = devices.size() - 1; i >= 0; i--) {
					if (o.device_id.equals(devices.get(i).device_id)) {
						devices.remove(i);
					}
				}
			}
			if (!deviceCloudStoreInfos.isEmpty()) {
				devices.addAll(deviceCloudStoreInfos);
			}
		}
	}

	public static DeviceManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/** 根据设备ID获取云存储信息. */
	@Override
	public DeviceCloudStoreInfo getCloudStoreInfo(String deviceId) {
		// Linear search of the cache; returns null when the cache is unset or empty or has no
		// match, and skips null entries and null ids.
		List<DeviceCloudStoreInfo> deviceCloudStoreInfos = getAllCloudStoreInfos();
		if (null == deviceCloudStoreInfos || deviceCloudStoreInfos.isEmpty()) {
			return null;
		}
		for (DeviceCloudStoreInfo deviceCloudStoreInfo : deviceCloudStoreInfos) {
			if (null != deviceCloudStoreInfo
					&& null != deviceCloudStoreInfo.device_id
					&& deviceCloudStoreInfo.device_id.equals(deviceId)) {
				return deviceCloudStoreInfo;
			}
		}
		return null;
	}

	/** 用户选择当前套餐. */
	@Override
	public void selectPackage(CloudStorePackageInfo commodityInfo) {
		if (null == commodityInfo) {
			commodity = null;
		} else {
			// Stores a copy, so later edits to the caller's object don't change the selection;
			// only price, name, prom_price, attrs and commodity_entity_id are copied, and attrs is
			// copied field by field when present.
			commodity = new CloudStorePackageInfo();
			commodity.price = commodityInfo.price;
			commodity.name = commodityInfo.name;
			commodity.prom_price = commodityInfo.prom_price;
			if (null != commodityInfo.attrs) {
				commodity.attrs = new CloudStoreAttr();
				commodity.attrs.period = commodityInfo.attrs.period;
				commodity.attrs.unit = commodityInfo.attrs.unit;
				commodity.attrs.name = commodityInfo.attrs.name;
			} else {
				commodity.attrs = commodityInfo.attrs;
			}
			commodity.commodity_entity_id = commodityInfo.commodity_entity_id;
		}
	}

	/** 获取设备 -> 套餐使用记录. */
	@Override
	public List<CloudStoreRecord> getUsageRecords(String deviceId) {
		// Reads only the map filled by queryRecordsByDevices; returns null when nothing is cached
		// for the device, otherwise a new list of records that are both pending and forever, which
		// may be empty.
		List<CloudStoreRecord> effects = effectsByDevice.get(deviceId);
		if (ListUtils.isEmpty(effects)) {
			return null;
		}

		List<CloudStoreRecord> e = new ArrayList<>();
		for (CloudStoreRecord effect : effects) {
			if (effect.isPendingEffect() && effect.isForeverEffect()) {
				e.add(effect);
			}
		}
		return e;
	}

	@Override
	public void queryPayResult(String orderId, final ResultCallback<OrderPayResult> callback) {
		// An empty order id fails with 1001 and no request is sent.
		if (StringUtils.isEmpty(orderId)) {
			if (null != callback) {
				callback.onResultCallback(1001, null);
			}
			return;
		}

		OrderPayReq params = new OrderPayReq(orderId);

		ServiceFactory.createSignedService(CloudStoreHttpApi.class, new RequestConfig.Builder().ocsApi().https(true).build()).queryOrderPayResult(params).enqueue(new Callback<ApiResponse<OrderPayResult>>() {
			@Override
			public void onFailure(Call<ApiResponse<OrderPayResult>> call, Throwable t) {
				if (null != callback) {
					callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
				}
			}

			@Override
			public void onResponse(Call<ApiResponse<OrderPayResult>> call, Response<ApiResponse<OrderPayResult>> response) {
				ApiResponse<OrderPayResult> apiResponse = response.body();
				// Success needs a parsed body whose own status is 200. Otherwise the HTTP code is
				// reported with null data, so a 200 response carrying another body status is
				// reported as 200 with no result.
				if (null != apiResponse && HttpURLConnection.HTTP_OK == apiResponse.status) {
					if (null != callback) {
						callback.onResultCallback(HttpURLConnection.HTTP_OK, apiResponse.result);
					}
				} else {
					if (null != callback) {
						callback.onResultCallback(response.code(), null);
					}
				}
			}
		});
	}

	/**
	 * EffectLoadTask calls this before each batch, so records from an earlier load don't survive
	 * into the new result.
	 */
	final void clearEffects() {
		if (null == effectsByDevice) {
			effectsByDevice = new ConcurrentHashMap<>();
		} else {
			effectsByDevice.clear();
		}
	}

	/** 将用户确认购买的套餐存到本地. */
	@Override
	public void saveOrder(CloudStoreOrder order) {
		settings = order;
	}

	private void cacheCommodities(List<CloudStorePackageInfo> o, int productId) {
		// A null or empty result leaves the earlier list for that product in place; a non-empty
		// one replaces it. A productId of 0 or below is stored under that key as given.
		if (null != o && !o.isEmpty()) {
			if (null == commoditiesByProduct) {
				commoditiesByProduct = new HashMap<>();
			}
			commoditiesByProduct.put(productId, o);
		}
	}

	/** 获取设备 -> 套餐使用记录列表. */
	@Override
	public List<CloudStoreRecord> getRecords(String deviceId) {
		// Like getUsageRecords, but keeps every pending record whatever its forever flag is.
		List<CloudStoreRecord> effects = effectsByDevice.get(deviceId);
		if (ListUtils.isEmpty(effects)) {
			return null;
		}
		List<CloudStoreRecord> e = new ArrayList<>();
		for (CloudStoreRecord effect : effects) {
			if (!effect.isPendingEffect()) {
				continue;
			}
			e.add(effect);
		}
		return e;
	}

	/** 获取/刷新可用套餐. */
	@Override
	public void requestPackages(final int productId, final ResultCallback<List<CloudStorePackageInfo>> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("user_token", UserSettings.getUserToken());
		// user_token is always sent; product_id only when positive, so a productId of 0 sends no
		// product_id.
		if (productId > 0) {
			params.put("product_id", productId);
		}

		ServiceFactory.createSignedService(CloudStoreHttpApi.class, new RequestConfig.Builder().ocsApi().https(true).build()).getPackages(params).enqueue(new Callback<ApiResponse<List<CloudStorePackageInfo>>>() {
			@Override
			public void onResponse(Call<ApiResponse<List<CloudStorePackageInfo>>> call, Response<ApiResponse<List<CloudStorePackageInfo>>> response) {
				ApiResponse<List<CloudStorePackageInfo>> apiResponse = response.body();
				if (null != apiResponse && HttpURLConnection.HTTP_OK == apiResponse.status) {
					cacheCommodities(apiResponse.result, productId);
					if (null != callback) {
						callback.onResultCallback(HttpURLConnection.HTTP_OK, apiResponse.result);
					}
				} else {
					if (null != callback) {
						callback.onResultCallback(response.code(), null);
					}
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<List<CloudStorePackageInfo>>> call, Throwable t) {
				if (null != callback) {
					callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
				}
			}
		});
	}

	/** 创建购买云存储的订单. */
	@Override
	public void createOrder(CloudStoreAddOrderReq order, final ResultCallback<CloudStoreOrderInfo> callback) {
		// A null request fails with 1001 and nothing is sent.
		if (null == order) {
			if (null != callback) {
				callback.onResultCallback(1001, null);
			}
			return;
		}

		ServiceFactory.createSignedService(CloudStoreHttpApi.class, new RequestConfig.Builder().ocsApi().https(true).build()).createOrder(order).enqueue(new Callback<ApiResponse<CloudStoreOrderInfo>>() {
			@Override
			public void onFailure(Call<ApiResponse<CloudStoreOrderInfo>> call, Throwable t) {
				if (null != callback) {
					callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
				}
			}

			@Override
			public void onResponse(Call<ApiResponse<CloudStoreOrderInfo>> call, Response<ApiResponse<CloudStoreOrderInfo>> response) {
				ApiResponse<CloudStoreOrderInfo> apiResponse = response.body();
				if (null != apiResponse && HttpURLConnection.HTTP_OK == apiResponse.status) {
					if (null != callback) {
						callback.onResultCallback(HttpURLConnection.HTTP_OK, apiResponse.result);
					}
				} else {
					if (null != callback) {
						callback.onResultCallback(response.code(), null);
					}
				}
			}
		});
	}

	@Override
	public List<CloudStorePackageInfo> getPackages(int productId) {
		// Returns a new list holding the cached packages, so callers can reorder or trim it
		// without touching the cache; returns null when nothing is cached for the product.
		if (null != commoditiesByProduct && !commoditiesByProduct.isEmpty()) {
			List<CloudStorePackageInfo> commodities = commoditiesByProduct.get(productId);
			if (null == commodities || commodities.isEmpty()) {
				return null;
			}
			List<CloudStorePackageInfo> the = new ArrayList<>();
			the.addAll(commodities);
			return the;
		}
		return null;
	}

	/** 查询设备的套餐使用记录. */
	@Override
	public void queryCloudStoreRecords(String deviceId, final ResultCallback<List<CloudStoreRecord>> callback) {
		Map<String, Object> params = new HashMap<>(2);
		params.put("user_token", UserSettings.getUserToken());
		params.put("device_id", deviceId);

		ServiceFactory.createSignedService(
				CloudStoreHttpApi.class,
				new RequestConfig.Builder().ocsApi().https(true).build()
		).getPaidPackages(params).enqueue(new Callback<ApiResponse<List<CloudStoreRecord>>>() {
			@Override
			public void onFailure(Call<ApiResponse<List<CloudStoreRecord>>> call, Throwable t) {
				if (null != callback) {
					callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
				}
			}

			@Override
			public void onResponse(Call<ApiResponse<List<CloudStoreRecord>>> call, Response<ApiResponse<List<CloudStoreRecord>>> response) {
				// Unlike the other signed calls, the body status is not checked here; it is passed
				// through as the code, together with the result.
				if (HttpURLConnection.HTTP_OK == response.code()) {
					ApiResponse<List<CloudStoreRecord>> apiResponse = response.body();
					if (null != callback && null != apiResponse) {
						callback.onResultCallback(apiResponse.status, apiResponse.result);
					}
				} else {
					if (null != callback) {
						callback.onResultCallback(response.code(), null);
					}
				}
			}
		});
	}

	/**
	 * 加载所有设备的云存记录, 完成后在主线程回调.
	 * @param deviceIds 待处理的设备ID列表.
	 * @param callback 异步操作结果回调.
	 */
	@Override
	public void queryRecordsByDevices(List<String> deviceIds, ResultCallback<Map<String, List<CloudStoreRecord>>> callback) {
		// Runs on an App executor because EffectLoadTask blocks until every device has answered;
		// ResultDispatch later delivers the result on the main thread.
		App.getInstance().execute(new EffectLoadTask(this, deviceIds, callback));
	}

	/** 获取套餐的最终到期时间. */
	@Override
	public String describePackage(DeviceCloudStoreInfo deviceCloudStoreInfo, List<CloudStoreRecord> records) {
		// Returns the latest end time among pending, non-forever records; when there are none it
		// falls back to the profile's end_time.
		List<CloudStoreRecord> effects = filterPendingTimed(records);
		if (ListUtils.isEmpty(effects)) {
			return deviceCloudStoreInfo.end_time;
		}

		// Sorts ascending by parsed end time with unparseable dates first, so the last element
		// holds the latest one. Example: end times T1 < T2 plus one unparseable sort to
		// unparseable, T1, T2, and T2's string is returned. Only the filtered copy is sorted, so
		// the caller's list keeps its order.
		Collections.sort(effects, new Comparator<CloudStoreRecord>() {
			@Override public int compare(CloudStoreRecord o1, CloudStoreRecord o2) {
				Date date1 = DateUtils.parse(o1.getEnd_time());
				Date date2 = DateUtils.parse(o2.getEnd_time());
				return (null == date1) ? (null == date2 ? 0 : -1) : (null == date2 ? 1 : date1.compareTo(date2));
			}
		});
		return effects.get(effects.size() - 1).getEnd_time();
	}

	/** 筛选未完结的 "非 永久有效" 套餐. */
	private List<CloudStoreRecord> filterPendingTimed(List<CloudStoreRecord> records) {
		// Null or empty input gives null, which describePackage treats the same as no matching
		// records.
		if (ListUtils.isEmpty(records)) {
			return null;
		}

		List<CloudStoreRecord> effects = new ArrayList<>();
		for (CloudStoreRecord effect : records) {
			if (effect.isPendingEffect() && !effect.isForeverEffect()) {
				effects.add(effect);
			}
		}
		return effects;
	}
}
