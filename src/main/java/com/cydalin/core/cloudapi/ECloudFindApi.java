/*
 * Sends the favourite add and remove calls and the content-list call to the server through a
 * shared Volley request queue. Each public method checks one required string in the Bundle, turns
 * the whole Bundle into JSON with ECloudApiUtils.toJson, and passes that JSON both to
 * UrlUtils.getRequestUrl with the endpoint path and as the POST body; add then tags the request,
 * turns off caching and enqueues it. Replies are parsed with JsonParser and routed to the
 * OnResultCallback: onSuccess when status equals EConstants.RES_SUCCESS, otherwise onError with
 * the server status, the HTTP status or -1.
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
import com.cydalin.core.cloudapi.bean.EFindContent;
import com.cydalin.core.cloudapi.res.ECloudResp;
import com.cydalin.core.cloudapi.res.EFindContentResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.main.AppContext;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECloudFindApi {

    private final static String TAG_LOG = "ECloudFindApi";
    /**
     * Reported through onError when a call fails before any request is made; the missing-parameter
     * check and the JSON packing failure both use 1051.
     */
    public static final int PARAM_ERROR = 1051;
    public static final int PACKAGE_COMPOSER_ERROR = 1052;
    public static final String TAG = "tag";

    /**
     * Filled lazily on the first add from AppContext; the application context is stored so this
     * static field does not hold on to an Activity.
     */
    public static Context ctx = null;

    /**
     * Every request goes through here: the tag lets callers cancel their requests together with
     * the queue's cancelAll(tag), and caching is disabled so each call reaches the network instead
     * of a cached reply.
     */
    public static void add(Request request, Object tag) {
        if (ctx == null) {
            ctx = AppContext.getInstance().getContext().getApplicationContext();
        }
        RequestQueue queue = RequestQueueManager.getInstance(ctx).getHttpRequestQueue();
        request.setTag(tag);
        request.setShouldCache(false);
        queue.add(request);
    }



    /**
     * 新增我的收藏
     */
    public static void addFavContent(Bundle bundle, OnResultCallback<Boolean> callback, Object tag) {
        int id = bundle.getInt("id");
        String token = bundle.getString("user_token");

        // TextUtils.isEmpty also covers null, so a missing or empty user_token fails synchronously
        // on the calling thread; callback must be non-null here, as it is called without the
        // checks the listeners below make.
        if (token == null || TextUtils.isEmpty(token)) {
            Logger.error(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new ApiException("参数错误"));
            return;
        }
        JSONObject params = null;
        try {
            // Every Bundle entry, including user_token and id, goes into the request, not just the
            // field checked above.
            params = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(PARAM_ERROR, new ApiException("组包错误"));
            return;
        }
        // The same JSON text goes into the URL builder and, below, into the POST body.
        String url = UrlUtils.getRequestUrl("/information/add_fav/", params.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Logger.info(TAG_LOG, "bound usr res:" + response.toString());
                        }
                        Type type = new TypeToken<ECloudResp>() {
                        }.getType();
                        // The reply is parsed through its JSON text into ECloudResp; only its
                        // status field decides success, and no payload is read for this call.
                        ECloudResp result = (ECloudResp) JsonParser.fromJson(response.toString(), type);
                        if (result.status == EConstants.RES_SUCCESS) {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(result.status, new UnpackException("解包错误"));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is set only when the server answered, so its HTTP status
                        // is reported; timeouts and connection failures have none and report -1
                        // with the raw VolleyError.
                        if (callback != null && error != null && error.networkResponse != null) {
                            callback.onError(error.networkResponse.statusCode, error);
                        } else if (callback != null) {
                            callback.onError(-1, error);
                        }
                    }
                });
        add(request, tag);
    }

    /**
     * 删除我的收藏
     */
    public static void delFavContent(Bundle bundle, OnResultCallback<Boolean> callback, Object tag) {
        // Same validation, packing and callback routing as addFavContent; only the endpoint path
        // differs, so changes to the flow have to be made in both.
        int id = bundle.getInt("id");
        String token = bundle.getString("user_token");

        if (token == null || TextUtils.isEmpty(token)) {
            Logger.error(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new ApiException("参数错误"));
            return;
        }
        JSONObject params = null;
        try {
            params = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(PARAM_ERROR, new ApiException("组包错误"));
            return;
        }
        String url = UrlUtils.getRequestUrl("/information/remove_fav/", params.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Logger.info(TAG_LOG, "bound usr res:" + response.toString());
                        }
                        Type type = new TypeToken<ECloudResp>() {
                        }.getType();
                        ECloudResp result = (ECloudResp) JsonParser.fromJson(response.toString(), type);
                        if (result.status == EConstants.RES_SUCCESS) {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(result.status, new UnpackException("解包错误"));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null) {
                            callback.onError(error.networkResponse.statusCode, error);
                        } else if (callback != null) {
                            callback.onError(-1, error);
                        }
                    }
                });
        add(request, tag);
    }


    /**
     * 拉取收藏内容
     */
    public static void getFavContents(Bundle bundle, OnResultCallback<List<EFindContent>> callback, Object tag) {
        // Sends exactly the request getContents sends, to the same endpoint; whatever tells
        // favourites apart must be carried in the Bundle's own fields.
        getContents(bundle, callback, tag);
    }


    /**
     * 发现页面拉取内容
     */
    public static void getContents(Bundle bundle, OnResultCallback<List<EFindContent>> callback, Object tag) {
        int id = bundle.getInt("id");
        int limit = bundle.getInt("limit");
        String compare = bundle.getString("compare");

        // compare is the only required key for the content list; id and limit are read with
        // getInt, which yields 0 when absent, and reach the server only as part of the packed
        // Bundle.
        if (compare == null || TextUtils.isEmpty(compare)) {
            Logger.error(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new ApiException("参数错误"));
            return;
        }
        JSONObject params = null;
        try {
            params = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(PARAM_ERROR, new ApiException("组包错误"));
            return;
        }
        String url = UrlUtils.getRequestUrl("/information/get_contents/", params.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Logger.info(TAG_LOG, "bound usr res:" + response.toString());
                        }
                        Type type = new TypeToken<EFindContentResp>() {
                        }.getType();
                        // Parsed as EFindContentResp; on success its result list is handed to the
                        // callback as is, with no copy or null check here.
                        EFindContentResp result = (EFindContentResp) JsonParser.fromJson(response.toString(), type);
                        if (result.status == EConstants.RES_SUCCESS) {
                            if (callback != null) {
                                callback.onSuccess(result.result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(result.status, new UnpackException("解包错误"));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null) {
                            callback.onError(error.networkResponse.statusCode, error);
                        } else if (callback != null) {
                            callback.onError(-1, error);
                        }
                    }
                });
        // Enqueued with the caller's tag, like the other calls, so it can be cancelled alongside
        // them.
        add(request, tag);
    }


}
