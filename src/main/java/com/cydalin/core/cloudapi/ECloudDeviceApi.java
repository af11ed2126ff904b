/*
 * Sends device and user-binding calls to a cloud server as Volley POST requests with JSON bodies,
 * and reports each outcome through an OnResultCallback. Each public call reads its inputs from a
 * Bundle and checks the required keys. If a key is missing or empty, or the JSON body cannot be
 * built, it answers PARAM_ERROR at once, before any network work. Otherwise it builds the URL from
 * an endpoint path and the serialized body, then hands the request to add, which puts it on the
 * shared HTTP queue. When the reply arrives, the listener reads its status field and either
 * delivers the payload or reports that status as the error code. Transport failures report the
 * HTTP status code when there is one, else -1.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.cydalin.base.error.RequestError;
import com.cydalin.base.error.ResponseError;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.core.cloudapi.bean.EDevice;
import com.cydalin.core.cloudapi.bean.EDeviceBaseInfo;
import com.cydalin.business.user.bean.EUsr;
import com.cydalin.core.cloudapi.res.EBindUsrResp;
import com.cydalin.core.cloudapi.res.ECloudResp;
import com.cydalin.core.cloudapi.res.EDeviceBaseInfoResp;
import com.cydalin.core.cloudapi.res.EDeviceListResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.main.AppContext;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and each call returns as soon as the request is queued; results arrive
 * later through the callback. The only shared state is ctx, which add fills on first use.
 */
public class ECloudDeviceApi {
    // 错误码
    public final static int PARAM_ERROR = 1051;
    public final static int PACKAGE_COMPOSER_ERROR = 1052;

    /**
     * Context used to reach the request queue. It is public, so a caller may set it in advance; if
     * nothing has set it, add fills it on the first request.
     */
    public static Context ctx = null;
    private static final String TAG_LOG = "ECloudDeviceApi";

    /**
     * Puts a request on the HTTP queue from RequestQueueManager. The tag is the caller's, passed
     * straight through, so the caller can cancel its pending requests as a group with
     * RequestQueue.cancelAll(tag).
     */
    public static void add(com.android.volley.Request request, Object tag) {
        // The lazy fill means the first request needs AppContext to be ready. Taking the
        // application context keeps this static field from holding on to an Activity.
        if (ctx == null)
            ctx = AppContext.getInstance().getContext().getApplicationContext();

        RequestQueue queue = RequestQueueManager.getInstance(ctx).getHttpRequestQueue();
        request.setTag(tag);
        // Caching is turned off, so each call reaches the server instead of being answered from
        // Volley's response cache.
        request.setShouldCache(false);// 设置不缓存
        queue.add(request);
    }

    // 获取设备私有数据
    public static void getDevPrivateData(Bundle bundle, final OnResultCallback<JSONObject> callback, Object tag) {
        Object strTokens = bundle.get("params");
        String usr_token = bundle.getString("user_token");
        String deviceId = bundle.getString("device_id");

        // Both user_token and device_id must be non-empty. The callback is used here with no null
        // check, so callers must always pass one.
        if (deviceId == null || usr_token == null || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(usr_token)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }

        JSONObject jsonBody;
        try {
            // The body is built from the whole Bundle by ECloudApiUtils.toJson, not just from the
            // two checked keys. A JSONException from it is reported as PARAM_ERROR.
            jsonBody = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        // The serialized body is passed along with the path when the URL is built, so the body
        // must be complete before this line.
        String url = UrlUtils.getRequestUrl("/device/get_protected_info_by_user/", jsonBody.toString());

        // Volley sends jsonBody as the POST content and hands the parsed reply object to the
        // listener below.
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "bound usr res:" + jsRes.toString());
                        ECloudResp res = null;
                        Type type = new TypeToken<ECloudResp>() {
                        }.getType();

                        // The reply text is parsed into ECloudResp only to read its status. The
                        // payload itself is taken afterwards from the raw JSONObject.
                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        // Only RES_SUCCESS counts as success. Any other status goes to onError,
                        // with the server's status as the code.
                        if (res.status == EConstants.RES_SUCCESS) {
                            if (callback != null)
                                try {
                                    // The payload is the result object. If the reply has no result
                                    // key, or result is not an object, getJSONObject throws. For
                                    // example, a reply holding only status RES_SUCCESS ends in
                                    // onError(RES_SUCCESS, unpacking error).
                                    JSONObject result = jsRes.getJSONObject("result");
                                    callback.onSuccess(result);
                                } catch (JSONException e) {
                                    Logger.error(TAG_LOG, "json convert error");
                                    callback.onError(res.status, new ResponseError("解包错误"));
                                    e.printStackTrace();
                                }
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure carries an HTTP status when the server did answer;
                        // for example, a 500 reply gives onError(500, error). A timeout or no
                        // connection leaves networkResponse null, and the code is -1.
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });

        // Nothing is returned to the caller, so the callback is the only way any outcome is seen.
        add(request, tag);
    }

    // 设置设备私有数据
    public static void setDevPrivateData(Bundle bundle, final OnResultCallback<Boolean> callback, Object tag) {
        // Here strTokens holds the user token. As in getDevPrivateData, both it and device_id are
        // required.
        String strTokens = bundle.getString("user_token");
        String deviceId = bundle.getString("device_id");


        if (deviceId == null || strTokens == null || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(strTokens)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }

        JSONObject jsonBody;
        try {
            jsonBody = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        // Unlike the other calls in this class, this one passes true as a third argument to
        // getRequestUrl.
        String url = UrlUtils.getRequestUrl("/device/set_protected_info_by_user/", jsonBody.toString(), true);

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "bound usr res:" + jsRes.toString());
                        ECloudResp res = null;
                        Type type = new TypeToken<ECloudResp>() {
                        }.getType();

                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        // Success is reported as true with no payload; any result object in the
                        // reply is ignored.
                        if (res.status == EConstants.RES_SUCCESS) {
                            if (callback != null)
                                callback.onSuccess(true);
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });

        add(request, tag);
    }

    // 获取设备所属昵称
    public static void getDevNickname(Bundle bundle, final OnResultCallback<String> callback, Object tag) {
        String usr_token = bundle.getString("user_token");
        // deviceId is final because the response listener uses it as the key when it looks up the
        // nickname.
        final String deviceId = bundle.getString("device_id");

        if (deviceId == null || usr_token == null || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(usr_token)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }
        // The key asked for is "nickname." followed by the device id; for example, device id abc
        // gives nickname.abc.
        String params = "nickname." + deviceId;

        JSONObject jsonBody;
        try {
            // The body is built by hand instead of from the Bundle. It holds only user_token and a
            // one-element params array with that key, e.g. {user_token: t, params:
            // [nickname.abc]}, and device_id itself is not sent.
            jsonBody = new JSONObject();
            jsonBody.put("user_token", usr_token);
            JSONArray array = new JSONArray();
            array.put(params);
            jsonBody.put("params", array);

        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        String url = UrlUtils.getRequestUrl("/user/get_extend_info/", jsonBody.toString());

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "getDevNickname  res:" + jsRes.toString());

                        // status starts at -1 only so it has a value if getInt throws; in that
                        // case the catch below runs anyway.
                        int status = -1;
                        try {
                            status = jsRes.getInt("status");

                            if (status == EConstants.RES_SUCCESS) {
                                // The reply nests the value as result.nickname.<deviceId>. For
                                // example, {status: success, result: {nickname: {abc: Kitchen}}}
                                // yields Kitchen for device abc, even though the request used the
                                // flat dotted key.
                                JSONObject result = jsRes.getJSONObject("result");
                                JSONObject param = result.getJSONObject("nickname");
                                String name = param.getString(deviceId);

                                if (callback != null)
                                    callback.onSuccess(name);
                            } else {
                                // A non-success status is reported with that status as the code.
                                callback.onError(status, new ResponseError("解包错误"));
                            }
                        } catch (Exception e) {
                            // Any exception here is reported as success with an empty string. That
                            // covers a missing status, result, nickname object or device entry, so
                            // a device with no stored nickname reads as an empty name rather than
                            // an error.
                            callback.onSuccess("");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });
        add(request, tag);
    }

    // 设置设备所属昵称
    public static void setDevNickname(Bundle bundle, final OnResultCallback<Boolean> callback, Object tag) {
        String usr_token = bundle.getString("user_token");
        String deviceId = bundle.getString("device_id");
        String nickname = bundle.getString("nickname");

        // The nickname is required along with token and device id. An empty nickname is rejected
        // here, so this call cannot store an empty name.
        if (deviceId == null || usr_token == null || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(usr_token)
                || nickname == null || TextUtils.isEmpty(nickname)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }
        String params = "nickname." + deviceId;

        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("user_token", usr_token);
            // Unlike the read call, the write puts the dotted key straight in as a property, e.g.
            // {user_token: t, nickname.abc: Kitchen}. The server therefore receives a single key
            // whose name contains a dot.
            jsonBody.put(params, nickname);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        String url = UrlUtils.getRequestUrl("/user/set_extend_info/", jsonBody.toString());

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "setDevNickname  res:" + jsRes.toString());
                        ECloudResp res = null;
                        Type type = new TypeToken<ECloudResp>() {
                        }.getType();

                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        // Success yields true; the stored name is not echoed back.
                        if (res.status == EConstants.RES_SUCCESS) {
                            if (callback != null)
                                callback.onSuccess(true);
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });

        add(request, tag);
    }

    // 获取设备信息
    public static void getDevInfo(Bundle bundle, final OnResultCallback<JSONObject> callback, Object tag) {
        CharSequence[] params = bundle.getCharSequenceArray("params");
        String deviceId = bundle.getString("device_id");

        // Only device_id is required here and no user token is checked; the rest of the Bundle
        // goes into the body through toJson.
        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }

        JSONObject jsonBody;
        try {
            jsonBody = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        String url = UrlUtils.getRequestUrl("/device/get_info/", jsonBody.toString());

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "bound usr res:" + jsRes.toString());
                        ECloudResp res = null;
                        Type type = new TypeToken<ECloudResp>() {
                        }.getType();

                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        if (res.status == EConstants.RES_SUCCESS) {
                            if (callback != null) {
                                try {
                                    // On success the whole result object goes to the caller
                                    // unparsed. A missing result is reported with the success
                                    // status as the code, as in getDevPrivateData.
                                    JSONObject info = jsRes.getJSONObject("result");
                                    callback.onSuccess(info);
                                } catch (JSONException e) {
                                    callback.onError(res.status, new ResponseError("解包错误"));
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });

        add(request, tag);
    }

    // 设置设备信息
    public static void setDevInfo(Bundle bundle, final OnResultCallback<Boolean> callback, Object tag) {
        String deviceId = bundle.getString("device_id");
        String firmware_version = bundle.getString("firmware_version");
        // extended, when present, must be a JSON object string, and it becomes the base of the
        // body.
        String extended = bundle.getString("extended");
        String name = bundle.getString("name");

        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }

        JSONObject jsonBody = null;
        try {
            // Starting from the parsed extended object lets callers send extra fields. The three
            // fixed fields are put afterwards, so they overwrite any keys of the same name from
            // extended. A malformed extended string makes the JSONObject constructor throw, and
            // the call ends with PARAM_ERROR.
            if (extended != null) {
                jsonBody = new JSONObject(extended);
            } else {
                jsonBody = new JSONObject();
            }
            jsonBody.put("device_id", deviceId);
            // firmware_version and name may be null. JSONObject.put with a null value removes the
            // key instead of storing null, so an absent value is left out of the body, and any
            // same-named key from extended is dropped too.
            jsonBody.put("firmware_version", firmware_version);
            jsonBody.put("name", name);
        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        String url = UrlUtils.getRequestUrl("/device/set_info/", jsonBody.toString());

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "setDevInfo  res:" + jsRes.toString());
                        ECloudResp res = null;
                        Type type = new TypeToken<ECloudResp>() {
                        }.getType();

                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        // Success yields true with no payload.
                        if (res.status == EConstants.RES_SUCCESS) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });

        add(request, tag);
    }

    // 获取绑定用户信息
    public static void getDevBindUser(Bundle bundle, final OnResultCallback<List<EUsr>> callback, Object tag) {
        String deviceId = bundle.getString("device_id");

        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }

        JSONObject jsonBody;
        try {
            jsonBody = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        String url = UrlUtils.getRequestUrl("/device/get_bind_user/", jsonBody.toString());

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "bound usr res:" + jsRes.toString());
                        // The reply is parsed into EBindUsrResp, and its result field is handed to
                        // the caller as the list of bound users without further checks.
                        EBindUsrResp res = null;
                        Type type = new TypeToken<EBindUsrResp>() {
                        }.getType();

                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        if (res.status == EConstants.RES_SUCCESS) {
                            if (callback != null)
                                callback.onSuccess(res.result);
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });

        add(request, tag);
    }

    // 获取设备基本信息
    public static void getDevBaseInfo(Bundle bundle, final OnResultCallback<EDeviceBaseInfo> callback, Object tag) {
        // strTokens holds the value of device_id, the only key this call requires.
        String strTokens = bundle.getString("device_id");

        if (strTokens == null || TextUtils.isEmpty(strTokens)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }

        JSONObject jsonBody;
        try {
            jsonBody = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        String url = UrlUtils.getRequestUrl("/device/get_base_info/", jsonBody.toString());

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "bound usr res:" + jsRes.toString());
                        EDeviceBaseInfoResp res = null;
                        Type type = new TypeToken<EDeviceBaseInfoResp>() {
                        }.getType();

                        // Parsing into EDeviceBaseInfoResp means result arrives already typed as
                        // EDeviceBaseInfo, with no manual unpacking.
                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        if (res.status == EConstants.RES_SUCCESS) {
                            if (callback != null)
                                callback.onSuccess(res.result);
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });

        add(request, tag);
    }

    /**
     * 获取用户绑定的设备列表
     */
    public static void getDeviceList(Bundle bundle, final OnResultCallback<List<EDevice>> callback, Object tag) {
        // Only user_token is required, because the list is looked up by user rather than by
        // device.
        String strTokens = bundle.getString("user_token");

        if (strTokens == null || TextUtils.isEmpty(strTokens)) {
            Logger.warn(TAG_LOG, "Param Error!");
            callback.onError(PARAM_ERROR, new RequestError("参数错误"));
            return;
        }

        JSONObject jsonBody;
        try {
            jsonBody = ECloudApiUtils.toJson(bundle);
        } catch (JSONException e1) {
            e1.printStackTrace();
            callback.onError(PARAM_ERROR, new RequestError("组包错误"));
            return;
        }

        String url = UrlUtils.getRequestUrl("/user/get_bind_devices/", jsonBody.toString());

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonBody,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsRes) {
                        if (jsRes != null)
                            Logger.debug(TAG_LOG, "bound usr res:" + jsRes.toString());
                        EDeviceListResp res = null;
                        Type type = new TypeToken<EDeviceListResp>() {
                        }.getType();

                        res = JsonUtils.fromJson(jsRes.toString(), type);

                        // Both RES_SUCCESS and RES_405 are delivered as success, with res.result
                        // as the device list. Any other status goes to onError with that status as
                        // the code.
                        if (res.status == EConstants.RES_SUCCESS
                                || res.status == EConstants.RES_405) {
                            if (callback != null)
                                callback.onSuccess(res.result);
                        } else {
                            callback.onError(res.status, new ResponseError("解包错误"));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null && error.networkResponse != null)
                            callback.onError(error.networkResponse.statusCode, error);
                        else if (callback != null)
                            callback.onError(-1, error);
                    }
                });
        add(request, tag);
    }

}
