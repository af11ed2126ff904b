/*
 * Sends product-catalogue requests to the cloud service. Each public method builds a JSON body,
 * which is either empty or converted from a Bundle, and derives the URL from an endpoint path plus
 * that body through UrlUtils. It then wraps both in a Volley POST JsonObjectRequest and passes it
 * to add, which lazily fills the shared static ctx and enqueues the request. Replies are parsed
 * into a response bean: a status equal to EConstants.RES_SUCCESS goes to onSuccess with the bean's
 * result list, and any other status goes to onError. When parameters fail validation or
 * conversion, onError receives PARAM_ERROR at once and nothing is queued.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.os.Bundle;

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
import com.cydalin.core.cloudapi.bean.EProduct;
import com.cydalin.core.cloudapi.bean.EProductCatalog;
import com.cydalin.core.cloudapi.res.EProductCatalogResp;
import com.cydalin.core.cloudapi.res.EProductsResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.main.AppContext;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product Interface.
 */
public class ECloudProductApi {

    /**
     * Log tag for the debug dumps of server replies and the parameter error messages below.
     */
    private static final String TAG_LOG = "ECloudProductApi";

    public static final String TAG = "tag";

    /**
     * Filled on the first call to add and not replaced afterwards by this class; because it is
     * public, a caller may set it before any request is made.
     */
    public static Context ctx = null;

    /**
     * Error code passed to callbacks when a required Bundle key is missing or invalid, and also
     * when ECloudApiUtils.toJson throws JSONException.
     */
    public static final int PARAM_ERROR = 1051;
    public static final int PACKAGE_COMPOSER_ERROR = 1052;

    /**
     * 添加请求到请求队列中
     *
     * @param request volley请求体
     * @param tag     TAG，用于取消请求
     * @param <T>     请求数据类型
     */
    public static <T> void add(Request<T> request, Object tag) {
        // Only the application-wide context is stored, so the static field does not keep a
        // shorter-lived component such as an Activity reachable.
        if (ctx == null) {
            ctx = AppContext.getInstance().getContext().getApplicationContext();
        }
        RequestQueue queue = RequestQueueManager.getInstance(ctx).getHttpRequestQueue();
        // Every request carries the caller's tag, so Volley's cancelAll(tag) can drop all requests
        // queued under the same tag.
        request.setTag(tag);
        // Response caching is off, so each call reaches the server instead of returning a stored
        // earlier reply.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * 获取所有的类别的信息.
     *
     * @param getAllCategoryCallback Callback
     * @param tag                    TAG
     */

    public static void getAllCategory(final OnResultCallback<List<EProductCatalog>> getAllCategoryCallback, Object tag) {

        // 暂时不需要参数
        JSONObject params = new JSONObject();
        // The endpoint takes no parameters, so both the URL helper and the request body get the
        // empty object "{}".
        String url = UrlUtils.getRequestUrl("/product/get_all_category/", params.toString());

        // The same params object is both passed to the URL helper and sent as the POST body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // This null check only guards the debug log line.
                        if (null != response) {
                            Logger.debug(TAG_LOG, "bound usr res:" + response.toString());
                        }
                        // The anonymous TypeToken subclass keeps the concrete response type at
                        // runtime so JsonParser can build an EProductCatalogResp.
                        Type type = new TypeToken<EProductCatalogResp>() {
                        }.getType();
                        EProductCatalogResp result = (EProductCatalogResp) JsonParser.fromJson(response.toString(), type);
                        // The server's own status field, not the HTTP code, decides success, so an
                        // HTTP 200 reply can still end in onError.
                        if (result.status == EConstants.RES_SUCCESS) {
                            if (getAllCategoryCallback != null) {
                                getAllCategoryCallback.onSuccess(result.result);
                            }
                        } else {
                            if (getAllCategoryCallback != null) {
                                // The server status is forwarded as the error code; for example, a
                                // reply with status 3 calls onError(3, UnpackException).
                                getAllCategoryCallback.onError(result.status, new UnpackException("解包错误"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A VolleyError that has a networkResponse reports the HTTP status code, such as
                // 500. Errors without one, such as a timeout or no connection, fall to the -1
                // branch below.
                if (getAllCategoryCallback != null && error != null && error.networkResponse != null) {
                    getAllCategoryCallback.onError(error.networkResponse.statusCode, error);
                } else if (getAllCategoryCallback != null) {
                    getAllCategoryCallback.onError(-1, error);
                }
            }
        });

        // The request is only built here; it runs asynchronously after add places it on the shared
        // queue.
        add(request, tag);
    }

    /**
     * 根据产品ID获取产品的信息, 请求参数中需含有 'product_ids'.
     *
     * @param productInfo              请求参数
     * @param getProductsByIdsCallback Callback
     * @param tag                      TAG
     */

    public static void getProductsByIds(Bundle productInfo, final OnResultCallback<List<EProduct>> getProductsByIdsCallback, Object tag) {
        // Bundle.getIntArray returns null when the key is absent or holds another type. An empty
        // array passes this check and is sent as is.
        int[] product_ids = productInfo.getIntArray("product_ids");
        if (product_ids == null) {
            Logger.error(TAG_LOG, "Param Error!");
            // Validation fails before any request exists, so onError runs synchronously on the
            // caller's thread.
            getProductsByIdsCallback.onError(PARAM_ERROR, new ApiException("参数错误"));
            return;
        }

        JSONObject params;
        try {
            // The whole Bundle is converted, so any keys besides product_ids are sent to the
            // server as well.
            params = ECloudApiUtils.toJson(productInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            getProductsByIdsCallback.onError(PARAM_ERROR, new ApiException("组包错误"));
            return;
        }

        // The URL is derived from this endpoint path and the serialized body.
        String url = UrlUtils.getRequestUrl("/product/get_products/", params.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != response) {
                            Logger.debug(TAG_LOG, "bound usr res:" + response.toString());
                        }
                        Type type = new TypeToken<EProductsResp>() {
                        }.getType();
                        // Reuses EProductsResp, the same response shape as the other two product
                        // queries.
                        EProductsResp result = (EProductsResp) JsonParser.fromJson(response.toString(), type);
                        if (result.status == EConstants.RES_SUCCESS) {
                            if (getProductsByIdsCallback != null) {
                                // result.result is the product list returned by the server and is
                                // passed to the callback unchanged.
                                getProductsByIdsCallback.onSuccess(result.result);
                            }
                        } else {
                            if (getProductsByIdsCallback != null) {
                                getProductsByIdsCallback.onError(result.status, new UnpackException("解包错误"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getProductsByIdsCallback != null && error != null && error.networkResponse != null) {
                    // An HTTP error code is reported as is; if the VolleyError has no
                    // networkResponse, -1 is reported.
                    getProductsByIdsCallback.onError(error.networkResponse.statusCode, error);
                } else if (getProductsByIdsCallback != null) {
                    getProductsByIdsCallback.onError(-1, error);
                }
            }
        });

        // This request is queued with the caller's tag, so it can be cancelled together with the
        // others sharing that tag.
        add(request, tag);
    }

    /**
     * 获取所有产品的信息.
     *
     * @param userInfo                   请求参数
     * @param getProductsByCatIdCallback Callback
     * @param tag                        TAG
     */

    public static void getAllProductInfo(Bundle userInfo, final OnResultCallback<List<EProduct>> getProductsByCatIdCallback, Object tag) {

        // No key is required here; whatever the Bundle holds, including nothing, becomes the
        // request body.
        JSONObject params;
        try {
            params = ECloudApiUtils.toJson(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed conversion also reports PARAM_ERROR, so callers cannot tell a packing
            // failure from a missing key by code alone.
            getProductsByCatIdCallback.onError(PARAM_ERROR, new ApiException("组包错误"));
            return;
        }

        // The URL is derived from this endpoint path and the serialized body.
        String url = UrlUtils.getRequestUrl("/product/get_all_product/", params.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != response) {
                            Logger.debug(TAG_LOG, "bound usr res:" + response.toString());
                        }
                        Type type = new TypeToken<EProductsResp>() {
                        }.getType();
                        // Parsing depends on the reply matching EProductsResp; the status check
                        // below then chooses between onSuccess and onError.
                        EProductsResp result = (EProductsResp) JsonParser.fromJson(response.toString(), type);
                        if (result.status == EConstants.RES_SUCCESS) {
                            if (getProductsByCatIdCallback != null) {
                                getProductsByCatIdCallback.onSuccess(result.result);
                            }
                        } else {
                            if (getProductsByCatIdCallback != null) {
                                getProductsByCatIdCallback.onError(result.status, new UnpackException("解包错误"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getProductsByCatIdCallback != null && error != null && error.networkResponse != null) {
                    // The HTTP status code is reported when the error carries a network response.
                    getProductsByCatIdCallback.onError(error.networkResponse.statusCode, error);
                } else if (getProductsByCatIdCallback != null) {
                    getProductsByCatIdCallback.onError(-1, error);
                }
            }
        });

        // This request is queued like the others, with caching off and the caller's tag.
        add(request, tag);
    }

    /**
     * 根据产类别ID获取类别下的产品, 请求参数中需含有 'category_id'.
     *
     * @param userInfo                   请求参数
     * @param getProductsByCatIdCallback Callback
     * @param tag                        TAG
     */

    public static void getProductInfo(Bundle userInfo, final OnResultCallback<List<EProduct>> getProductsByCatIdCallback, Object tag) {

        //参数错误判断
        int category_id = userInfo.getInt("category_id");
        // Bundle.getInt returns 0 for a missing key, so the key's presence is checked separately.
        // A missing or negative id is rejected.
        if (!userInfo.containsKey("category_id") || category_id < 0) {
            // Examples: category_id 0 passes, -3 is rejected, and a Bundle without the key is
            // rejected even though getInt returned 0.
            Logger.error(TAG_LOG, "Param Error!");
            getProductsByCatIdCallback.onError(PARAM_ERROR, new ApiException("参数错误"));
            return;
        }

        JSONObject params;
        try {
            // After validation the whole Bundle, category_id included, is converted into the POST
            // body.
            params = ECloudApiUtils.toJson(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            getProductsByCatIdCallback.onError(PARAM_ERROR, new ApiException("组包错误"));
            return;
        }

        // The URL is derived from this endpoint path and the serialized body.
        String url = UrlUtils.getRequestUrl("/product/get_products_by_category/", params.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != response) {
                            Logger.debug(TAG_LOG, "bound usr res:" + response.toString());
                        }
                        Type type = new TypeToken<EProductsResp>() {
                        }.getType();
                        // Uses the same parsing and status handling as the other product list
                        // calls.
                        EProductsResp result = (EProductsResp) JsonParser.fromJson(response.toString(), type);
                        if (result.status == EConstants.RES_SUCCESS) {
                            if (getProductsByCatIdCallback != null) {
                                getProductsByCatIdCallback.onSuccess(result.result);
                            }
                        } else {
                            if (getProductsByCatIdCallback != null) {
                                getProductsByCatIdCallback.onError(result.status, new UnpackException("解包错误"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getProductsByCatIdCallback != null && error != null && error.networkResponse != null) {
                    // The HTTP status code is reported when available; otherwise -1 is reported.
                    getProductsByCatIdCallback.onError(error.networkResponse.statusCode, error);
                } else if (getProductsByCatIdCallback != null) {
                    getProductsByCatIdCallback.onError(-1, error);
                }
            }
        });

        // The request is handed to the shared queue, and the callback fires later from Volley's
        // response delivery.
        add(request, tag);
    }
}
