/*
 * Wraps several cloud HTTP endpoints as static calls that each build a JSON body, post it through
 * a shared Volley queue and report the parsed outcome to an OnResultCallback. Each endpoint method
 * follows the same path: read and check its inputs, turn them into a JSONObject, derive the URL
 * from the endpoint path plus the serialized body via UrlUtils, then hand the request to add(). A
 * response is parsed with Gson into a wrapper whose status field chooses between onSuccess with
 * its result and onError with an UnpackException. Transport failures reach onError with the HTTP
 * status code, or -1 when there was none. The static ctx field is filled on the first add() call
 * and reused by every later request.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.cydalin.base.exception.ApiException;
import com.cydalin.base.exception.UnpackException;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;
import com.cydalin.core.cloudapi.bean.EAccessToken;
import com.cydalin.core.cloudapi.bean.EAppUpdateInfo;
import com.cydalin.core.cloudapi.bean.ECity;
import com.cydalin.core.cloudapi.bean.ECityEnv;
import com.cydalin.core.cloudapi.bean.EFeedback;
import com.cydalin.core.cloudapi.bean.EGeocoder;
import com.cydalin.core.cloudapi.bean.EMutilUpgradeInfo;
import com.cydalin.core.cloudapi.bean.EMutilUpgradeInfoInternal;
import com.cydalin.core.cloudapi.bean.EMutilUpgradeParam;
import com.cydalin.core.cloudapi.bean.EOnlineFeedBack;
import com.cydalin.core.cloudapi.res.EAccessTokenResp;
import com.cydalin.core.cloudapi.res.EAppUpdateResp;
import com.cydalin.core.cloudapi.res.ECityEnvResp;
import com.cydalin.core.cloudapi.res.ECityResp;
import com.cydalin.core.cloudapi.res.EFeedbackResp;
import com.cydalin.core.cloudapi.res.EGeocoderResp;
import com.cydalin.core.cloudapi.res.EMultiUpgradeResp;
import com.cydalin.core.cloudapi.res.EOnlineFeedBackResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.main.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and holds no per-call state besides ctx; each endpoint method returns as
 * soon as its request is queued or rejected, so results arrive only through the callback.
 */
public class ECloudOtherApi {

	private static final String TAG_LOG = "ECloudOtherApi";

	/**
	 * Code given to onError (1051) when a required input is missing or empty, and also when the
	 * request body cannot be assembled.
	 */
	public static final int PARAM_ERROR = 1051;
	public static final int PACKAGE_COMPOSER_ERROR = 1052;
	public static final String TAG = "tag";

	/**
	 * Application context used to reach the request queue; because it is public, a caller can set
	 * it before the first add(), and then the AppContext lookup is skipped.
	 */
	public static Context ctx = null;

	/**
	 * Attaches the caller's tag so that pending requests sharing it can be cancelled together with
	 * Volley's RequestQueue.cancelAll(tag), and turns off Volley's response cache so that each
	 * POST goes to the server instead of being answered from a stored copy.
	 */
	public static void add(Request req, Object tag) {
		if (ctx == null) {
			// The application context is stored rather than a shorter-lived one, since this static
			// field outlives any single screen.
			ctx = AppContext.getInstance().getContext().getApplicationContext();
		}
		RequestQueue queue = RequestQueueManager.getInstance(ctx)
				.getHttpRequestQueue();
		req.setTag(tag);
		req.setShouldCache(false);
		queue.add(req);
	}

	/**
	 * 查询城市空气质量
	 * 
	 * @param params
	 *            请求参数
	 * @param callback
	 * @param tag
	 */
	public static void aqiFind(JSONObject params,
			final OnResultCallback<List<ECityEnv>> callback, Object tag) {

		// The URL depends on the serialized body, so the body must be final before this call;
		// aqiFind does no checking of params and sends them exactly as given.
		String url = UrlUtils.getRequestUrl("/aqi/find/",
				params.toString());
		// JsonObjectRequest serializes the body when it is constructed, so later changes to params
		// are not sent.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "aqi find res:"
									+ response.toString());
						}

						// The anonymous TypeToken subclass keeps the full generic type, which lets
						// Gson build the typed result list instead of untyped maps.
						Type type = new TypeToken<ECityEnvResp>() {
						}.getType();
						ECityEnvResp res = JsonParser.fromJson(response.toString(),
								type);
						// The status in the body decides the outcome, not the HTTP code: an HTTP
						// 200 whose body has a non-success status still goes to onError, with the
						// server's status as the code.
						if (res.status == EConstants.RES_SUCCESS) {
							if (callback != null) {
								callback.onSuccess(res.result);
							}
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// networkResponse is null when no HTTP answer arrived, for example on a
						// timeout or without a connection, so those cases report -1; otherwise the
						// real HTTP code, such as 500, is passed on together with the VolleyError.
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		// Queued under the caller's tag; nothing is sent before this line.
		add(jsonObjectRequest, tag);
	}

	/**
	 * 获取AccessToken
	 * 
	 * @param params
	 *            {user_token, product_id}
	 * @param callback
	 * @param tag
	 */
	public static void getAccessToken(Bundle params,
			final OnResultCallback<EAccessToken> callback, Object tag) {
		// product_id is read with getInt, which yields 0 when the key is absent; only user_token
		// is checked below.
		String user_token = params.getString("user_token");
		int product_id = params.getInt("product_id");

		// A null or empty token ends the call before any network work, reporting PARAM_ERROR.
		if (user_token == null || TextUtils.isEmpty(user_token)) {
			Logger.warn(TAG_LOG, "Param Error!");
			callback.onError(PARAM_ERROR,
					new ApiException("参\t错误"));
			return;
		}

		JSONObject jsonObject = null;
		try {
			// A conversion failure is also reported as PARAM_ERROR, so a caller cannot tell it
			// from a missing value by the code alone; only the ApiException message differs.
			jsonObject = ECloudApiUtils.toJson(params);
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(PARAM_ERROR,
					new ApiException("组包错误"));
			return;
		}

		String url = UrlUtils.getRequestUrl("/enpapp/get_access_token/",
				jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "getAccessToken res:"
									+ response.toString());
						}

						Type type = new TypeToken<EAccessTokenResp>() {
						}.getType();
						EAccessTokenResp res = JsonParser.fromJson(response.toString(),
								type);
						if (res.status == EConstants.RES_SUCCESS) {
							if (callback != null) {
								callback.onSuccess(res.result);
							}
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		add(jsonObjectRequest, tag);
	}

	/**
	 * 获取热点城市
	 * 
	 * @param callback
	 */
	public static void getHotCity(final OnResultCallback<List<ECity>> callback,
			Object tag) {
		// getHotCity takes no inputs, so the body is an empty object and the URL is derived from
		// "{}".
		JSONObject jsonObject = new JSONObject();
		String url = UrlUtils.getRequestUrl("/aqi/get_hot_city/",
				jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "get hot city:"
									+ response.toString());
						}

						Type type = new TypeToken<ECityResp>() {
						}.getType();
						// The result is a list of hot cities, handed to onSuccess as parsed.
						ECityResp res = JsonParser.fromJson(response.toString(), type);
						if (res.status == EConstants.RES_SUCCESS) {
							if (callback != null) {
								callback.onSuccess(res.result);
							}
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		add(jsonObjectRequest, tag);
	}

	/**
	 * 查询在线反馈信息
	 * 
	 * @param params
	 *            {feedback_id, product_id}
	 * @param callback
	 * @param tag
	 */
	public static void getOnlineFeedbackMessage(Bundle params,
			final OnResultCallback<List<EFeedback>> callback, Object tag) {
		// feedback_id is the only required input; product_id is read with getInt, which returns 0
		// when it is absent, and is not checked.
		String feedback_id = params.getString("feedback_id");
		int product_id = params.getInt("product_id");

		// A null or empty feedback id stops the call with PARAM_ERROR before the Bundle is
		// converted.
		if (feedback_id == null || TextUtils.isEmpty(feedback_id)) {
			Logger.warn(TAG_LOG, "Param Error!");
			callback.onError(PARAM_ERROR,
					new ApiException("参数错误"));
			return;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = ECloudApiUtils.toJson(params);
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(PARAM_ERROR,
					new ApiException("组包错误"));
			return;
		}

		// The endpoint path and the serialized body together form the URL, as in the other
		// methods.
		String url = UrlUtils.getRequestUrl(
				"/customer/get_online_feedback_message/",
				jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "bound usr res:"
									+ response.toString());
						}

						Type type = new TypeToken<EFeedbackResp>() {
						}.getType();
						EFeedbackResp res = JsonParser.fromJson(response.toString(),
								type);
						// On success the callback gets the list of feedback messages parsed from
						// result.
						if (res.status == EConstants.RES_SUCCESS) {
							if (callback != null) {
								callback.onSuccess(res.result);
							}
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		add(jsonObjectRequest, tag);
	}

	/**
	 * 城市联动
	 * 
	 * @param params
	 *            {lat, lng}
	 * @param callback
	 * @param tag
	 */
	public static void locate(final Bundle params,
			final OnResultCallback<EGeocoder> callback, Object tag) {

		// locate has no required-value check; the only early exit is a failure to convert the
		// Bundle to JSON.
		params.getDouble("lat");
		params.getDouble("lng");

		JSONObject jsonObject = null;
		try {
			// The Bundle is converted after the reads above, and the same Bundle instance is what
			// gets serialized.
			jsonObject = ECloudApiUtils.toJson(params);
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(PARAM_ERROR,
					new ApiException("组包错误"));
			return;
		}

		String url = UrlUtils.getRequestUrl("/geocoder/locate/",
				jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "bound usr res:"
									+ response.toString());
						}

						Type type = new TypeToken<EGeocoderResp>() {
						}.getType();
						EGeocoderResp res = JsonParser.fromJson(response.toString(),
								type);
						// On success the callback receives the single geocoder result object.
						if (res.status == EConstants.RES_SUCCESS) {
							if (callback != null) {
								callback.onSuccess(res.result);
							}
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		add(jsonObjectRequest, tag);
	}

	/**
	 * 批量升级查询
	 * 
	 * @param listUpgradeParams
	 *            作为 upgrade_arr 发送的升级参数列表
	 * @param callback
	 * @param tag
	 */
	public static void multiUpgrade(
			final ArrayList<EMutilUpgradeParam> listUpgradeParams,
			final OnResultCallback<List<EMutilUpgradeInfo>> callback, Object tag) {
		// This method takes a typed list instead of a Bundle, and the list becomes the body's
		// upgrade_arr field.
		JSONObject jsonObject = new JSONObject();

		// The list goes through JsonParser to JSON text and back into a JSONArray, because
		// JSONObject.put needs org.json values rather than bean objects.
		String json = JsonParser.toJson(listUpgradeParams);

		try {
			// A failure either here or while parsing the text above is reported as PARAM_ERROR,
			// and the request is not sent.
			jsonObject.put("upgrade_arr", new JSONArray(json));
		} catch (JSONException e2) {
			callback.onError(ECloudOtherApi.PARAM_ERROR,new ApiException("组包错误"));
			e2.printStackTrace();
			return;
		}

		String url = UrlUtils.getRequestUrl("/ota/multi_upgrade/",
				jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "bound usr res:"
									+ response.toString());
						}

						// The multi-upgrade response nests one status and result per entry inside
						// the outer result.
						Type type = new TypeToken<EMultiUpgradeResp>() {
						}.getType();
						EMultiUpgradeResp res = JsonParser.fromJson(response.toString(),
								type);
						Logger.info("===========" + res.toString());

						if (res.status == EConstants.RES_SUCCESS) {

							// keep only the entries whose own status is 200
							List<EMutilUpgradeInfo> list = new ArrayList<EMutilUpgradeInfo>();
							// The outer status and each entry's status are checked separately, so
							// a successful call can deliver fewer items than were asked for.
							// Example: three params answered with entry statuses 200, 404, 200
							// give a two-item list in server order. If no entry succeeds,
							// onSuccess still runs with an empty list.
							for (EMutilUpgradeInfoInternal internal : res.result) {
								if (internal.status == EConstants.RES_SUCCESS) {
									list.add(internal.result);
								}
							}
							callback.onSuccess(list);
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		add(jsonObjectRequest, tag);
	}

	/**
	 * 在线反馈
	 * 
	 * @param params
	 *            {app_user_id, enterprise_label, platform, content,
	 *            content_type, fb_version}
	 * @param callback
	 * @param tag
	 */
	public static void onlineFeedback(Bundle params,
			final OnResultCallback<EOnlineFeedBack> callback, Object tag) {

		// All six values are read as strings, so a value stored in the Bundle under another type
		// comes back null here and fails the check below.
		String app_user_id = params.getString("app_user_id");
		String enterprise_label = params.getString("enterprise_label");
		String platform = params.getString("platform");
		String content = params.getString("content");
		String content_type = params.getString("content_type");
		String fb_version = params.getString("fb_version");

		// Every one of the six fields is required: if any is null or empty, the whole call stops
		// with PARAM_ERROR and nothing is sent.
		if (app_user_id == null || enterprise_label == null || platform == null
				|| content == null || content_type == null
				|| fb_version == null || TextUtils.isEmpty(app_user_id)
				|| TextUtils.isEmpty(enterprise_label)
				|| TextUtils.isEmpty(platform) || TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(content_type)
				|| TextUtils.isEmpty(fb_version)) {
			Logger.warn(TAG_LOG, "Param Error!");
			callback.onError(PARAM_ERROR,
					new ApiException("参数错误"));
			return;
		}

		JSONObject jsonObject = null;
		try {
			// Only after all six values pass is the Bundle turned into the request body.
			jsonObject = ECloudApiUtils.toJson(params);
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(PARAM_ERROR,
					new ApiException("组包错误"));
			return;
		}

		String url = UrlUtils.getRequestUrl("/customer/online_feedback/",
				jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "bound usr res:"
									+ response.toString());
						}

						Type type = new TypeToken<EOnlineFeedBackResp>() {
						}.getType();
						EOnlineFeedBackResp res = JsonParser.fromJson(
								response.toString(), type);
						// On success the callback receives the single feedback record from result.
						if (res.status == EConstants.RES_SUCCESS) {
							if (callback != null) {
								callback.onSuccess(res.result);
							}
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		add(jsonObjectRequest, tag);
	}

	/**
	 * 检测App升级
	 * 
	 * @param params
	 *            current_version, upgrade_type, mode
	 * @param callback
	 * @param tag
	 */
	public static void checkUpgrade(final Bundle params,
			final OnResultCallback<EAppUpdateInfo> callback, Object tag) {

		// current_version and upgrade_type are required; mode is read with getInt, which defaults
		// to 0 when the key is absent, and is not checked.
		String current_version = params.getString("current_version");
		String upgrade_type = params.getString("upgrade_type");
		int mode = params.getInt("mode");

		// Either required string being null or empty ends the call with PARAM_ERROR before any
		// conversion.
		if (current_version == null || TextUtils.isEmpty(current_version)
				|| upgrade_type == null || TextUtils.isEmpty(upgrade_type)) {
			Logger.warn(TAG_LOG, "Param Error!");
			callback.onError(PARAM_ERROR, new ApiException(
					"参数错误"));
			return;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = ECloudApiUtils.toJson(params);
		} catch (JSONException e1) {
			e1.printStackTrace();
			callback.onError(PARAM_ERROR,
					new ApiException("组包错误"));
			return;
		}

		// The URL is built from the same JSONObject that becomes the request body.
		String url = UrlUtils.getRequestUrl("/ota/check_upgrade/",
				jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Logger.debug(TAG_LOG, "bound usr res:"
									+ response.toString());
						}

						Type type = new TypeToken<EAppUpdateResp>() {
						}.getType();
						EAppUpdateResp res = JsonParser.fromJson(response.toString(),
								type);
						// On success the callback gets the update info object; any other status
						// reaches onError with the server's status as the code.
						if (res.status == EConstants.RES_SUCCESS) {
							if (callback != null) {
								callback.onSuccess(res.result);
							}
						} else {
							if (callback != null) {
								callback.onError(res.status,
										new UnpackException("解包错误"));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null && error != null
								&& error.networkResponse != null) {
							callback.onError(error.networkResponse.statusCode,
									error);
						} else if (callback != null) {
							callback.onError(-1, error);
						}
					}
				});
		// The request is queued under the caller's tag, so it can be cancelled with the other
		// requests that share that tag.
		add(jsonObjectRequest, tag);

	}
}
