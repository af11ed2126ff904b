package com.cydalin.core.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.cydalin.common.util.Logger;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestConfig;
import com.cydalin.core.net.volleyframe.RequestParamBean;
import com.cydalin.exception.cloud.CloudUnpackagingException;
import com.cydalin.main.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Calls the cloud API by handler code (see RequestConfig): the request object goes as the JSON body
 * of a signed url, and the reply envelope {"status":200,"msg":"...","result":...} is handed to the
 * callback. Requests carry a tag so that cancelRequests(tag) drops them.
 */
public class CloudAPI {

	private static final String TAG = "CloudAPI";
	private static final int STATUS_SUCCESS = 200;
	private static final int STATUS_UNKNOWN = -1;

	private static RequestQueue sQueue;
	private static final Gson sGson = new Gson();

	private static synchronized RequestQueue getQueue() {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(getContext());
		}
		return sQueue;
	}

	private static Context getContext() {
		return AppContext.getInstance().getApplication();
	}

	/** Queues a request built by the caller, under tag. */
	public static void add(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		getQueue().add(request);
	}

	/** Cancels every pending request made with tag. */
	public static void cancelRequests(Object tag) {
		if (tag == null) {
			return;
		}
		RequestQueue queue;
		synchronized (CloudAPI.class) {
			queue = sQueue;
		}
		if (queue != null) {
			queue.cancelAll(tag);
		}
	}

	/**
	 * The callback gets the reply's "result" parsed as the class of proto (the result as text when
	 * proto is null or a String).
	 */
	public static <T> void request(Object tag, int code, Object req, final T proto, final OnResultCallback<T> callback) {
		send(tag, code, req, callback, new Parser<T>() {
			@Override
			public T parse(JSONObject body) {
				Object result = body.opt("result");
				String text = result == null || result == JSONObject.NULL ? null : result.toString();
				return convert(text, proto);
			}
		});
	}

	/**
	 * The callback gets the whole reply parsed as the class of proto (the reply text when proto is
	 * null or a String).
	 */
	public static <T> void requestData(Object tag, int code, Object req, final T proto, final OnResultCallback<T> callback) {
		send(tag, code, req, callback, new Parser<T>() {
			@Override
			public T parse(JSONObject body) {
				return convert(body.toString(), proto);
			}
		});
	}

	/**
	 * Calls the IPC proxy at path (see RequestConfig.URI_IPC_*): req goes as the JSON body and the
	 * reply is parsed as req's response payload (a plain ResPayload holding the bytes when req names
	 * none).
	 */
	public static void request(Object tag, String path, final ReqPayload req, final OnResultCallback<ResPayload> callback) {
		String url = RequestConfig.getIPCRequestUrl(getContext(), path);
		Logger.d(TAG, "ipc request " + url);
		JSONObject body;
		try {
			body = new JSONObject(req == null ? "{}" : req.toJson());
		} catch (JSONException e) {
			if (callback != null) {
				callback.onError(STATUS_UNKNOWN, e);
			}
			return;
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (callback != null) {
							callback.onSuccess(toResPayload(req, response.toString()));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							int status = error != null && error.networkResponse != null ? error.networkResponse.statusCode : STATUS_UNKNOWN;
							callback.onError(status, error);
						}
					}
				});
		add(request, tag);
	}

	static ResPayload toResPayload(ReqPayload req, String json) {
		byte[] raw = json.getBytes(StandardCharsets.UTF_8);
		ResPayload proto = req == null ? null : req.newResPayload();
		ResPayload payload = proto == null ? null : (ResPayload) proto.fromJson(raw);
		if (payload == null) {
			payload = new ResPayload();
			payload.rawData = raw;
		}
		return payload;
	}

	@SuppressWarnings("unchecked")
	static <T> T convert(String json, T proto) {
		if (proto == null || proto instanceof String || json == null) {
			return (T) json;
		}
		return (T) sGson.fromJson(json, proto.getClass());
	}

	interface Parser<T> {
		T parse(JSONObject body);
	}

	/**
	 * Only status 200 counts as success; any other status goes to onError with the reply's msg. A
	 * reply that cannot be parsed is reported with CloudUnpackagingException's status.
	 */
	static <T> void deliver(JSONObject body, Parser<T> parser, OnResultCallback<T> callback) {
		if (callback == null) {
			return;
		}
		int status = body.optInt("status", STATUS_UNKNOWN);
		if (status != STATUS_SUCCESS) {
			callback.onError(status, new Exception(body.optString("msg")));
			return;
		}
		T result;
		try {
			result = parser.parse(body);
		} catch (RuntimeException e) {
			Logger.e(TAG, "parse reply failed:" + e);
			CloudUnpackagingException error = new CloudUnpackagingException(e.toString());
			callback.onError(error.getStatus(), error);
			return;
		}
		callback.onSuccess(result);
	}

	private static <T> void send(Object tag, int code, Object req, final OnResultCallback<T> callback, final Parser<T> parser) {
		RequestParamBean param = RequestConfig.takeConfig(getContext(), code, req);
		Logger.d(TAG, "request#" + code + " " + param.getUri());
		int method = param.getMethod() == 1 ? Request.Method.POST : Request.Method.GET;
		JSONObject body = method == Request.Method.POST ? param.getJsonRequest() : null;
		JsonObjectRequest request = new JsonObjectRequest(method, param.getUri(), body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						deliver(response, parser, callback);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback == null) {
							return;
						}
						int status = error != null && error.networkResponse != null ? error.networkResponse.statusCode : STATUS_UNKNOWN;
						callback.onError(status, error);
					}
				});
		add(request, tag);
	}
}
