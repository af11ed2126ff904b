/*
 * Wraps VisitorCloudApi calls in static methods that deliver an int code and a result through
 * ResultCallback. The statistics, records and delete calls use a signed service and unwrap
 * ApiResponse. Signed-link lookups go through getSignUrls, which serves a request from the static
 * statCache when every name is fresh. Otherwise it asks the server and refills the cache from the
 * reply. Codes seen here are 200 for success, 1001 for an empty name list, 1007 when a reply has
 * no body, and otherwise the server status or HttpHelper.resolveErrorCode for transport failures.
 */
package com.cydalin.business.visitor.cloud;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.cydalin.business.visitor.api.VisitorCloudApi;
import com.cydalin.business.visitor.bean.CachedUrl;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.CloudVisitorTimeRangeRequest;
import com.cydalin.business.visitor.bean.DeleteRecordsRequest;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordRequest;
import com.cydalin.business.visitor.bean.SignedUrlInfo;
import com.cydalin.business.visitor.bean.VisitorStat;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @PackageName: com.cydalin.business.visitor.cloud.VisitorCloudManager
 * @Description: 访客云服务管理类
 */
public class VisitorCloudManager {


    /**
     * Maps a file name to its last signed URL and creation time. requestSignUrls writes it,
     * getSignUrls reads it, and entries are replaced, never removed.
     */
    private static HashMap<String, CachedUrl> statCache = new HashMap<>();

    /**
     * The creation time is stamped here so CachedUrl.isExpires can later judge the entry's age.
     */
    private static void cacheSignUrl(String filename, String url) {
        CachedUrl cachedUrl = new CachedUrl();
        cachedUrl.setCreateTime(System.currentTimeMillis());
        cachedUrl.setPath(filename);
        cachedUrl.setUrl(url);
        statCache.put(filename, cachedUrl);
    }

    /**
     * Results are delivered through cb. A null cb still sends the request but discards the
     * outcome.
     */
    public static void getVisitorStat(CloudVisitorTimeRangeRequest req, ResultCallback<VisitorStat> cb) {
        ServiceFactory.createSignedService(VisitorCloudApi.class, new RequestConfig.Builder().https(true).build())
                .getVisitorStat(req)
                .enqueue(new Callback<ApiResponse<VisitorStat>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<VisitorStat>> call, Throwable t) {
                        SpLogger.logDebug("VisitorCloudManager", "stat on fail error:" + HttpHelper.resolveErrorCode(t));
                        if (cb != null) {
                            cb.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                        }
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<VisitorStat>> call,
                                           Response<ApiResponse<VisitorStat>> response) {
                        SpLogger.logDebug("VisitorCloudManager", response.toString());

                        if (null != cb) {
                            ApiResponse<VisitorStat> body = response.body();
                            // HTTP success is not enough: the wrapper's status must also be 200
                            // before the result is passed on.
                            if (null != body && body.status == 200) {
                                cb.onResultCallback(200, body.result);
                            } else {
                                // A missing body, for example when the HTTP status is an error, is
                                // reported as 1007; otherwise the server's own status is passed
                                // back.
                                int error = body != null ? body.status : 1007;
                                SpLogger.logDebug("VisitorCloudManager", "stat on res error:" + error);
                                cb.onResultCallback(error, null);
                            }
                        }
                    }
                });
    }


    /**
     * Adapts the batch lookup to one name. On success it returns 200 with the URL for that name,
     * which is null if the server reply did not include it.
     */
    public static void getSignUrl(String filename, ResultCallback<String> cb) {
        List<String> list = new ArrayList<>();
        list.add(filename);
        getSignUrls(list, new ResultCallback<HashMap<String, String>>() {
            @Override
            public void onResultCallback(int code, HashMap<String, String> path2Urls) {
                if (200 == code && path2Urls != null) {
                    String url = path2Urls.get(filename);
                    if (cb != null) {
                        cb.onResultCallback(200, url);
                    }
                } else {
                    if (cb != null) {
                        cb.onResultCallback(code, null);
                    }
                }
            }
        });
    }

    /**
     * Uses the cache all-or-nothing. If any name is missing or expired, every name in the list is
     * requested again, not just the stale ones.
     */
    public static void getSignUrls(List<String> imageNameList, ResultCallback<HashMap<String, String>> cb) {
        // A null or empty list is answered at once with 1001 and no request is sent.
        if (imageNameList == null || imageNameList.size() == 0) {
            if (cb != null)
                cb.onResultCallback(1001, null);
            return;
        }

        boolean allCached = true;

        HashMap<String, String> cached = new HashMap<>();

        for (String s : imageNameList) {
            CachedUrl cachedUrl = statCache.get(s);
            // The loop stops at the first miss, because the partial map is then discarded.
            if (cachedUrl == null || cachedUrl.isExpires()) {
                allCached = false;
                break;
            } else {
                cached.put(s, cachedUrl.getUrl());
            }
        }

        // When every name is cached, the answer is delivered synchronously, before this method
        // returns, rather than from a network callback.
        if (allCached) {
            SpLogger.logDebug("VisitorCloudManager", "callback sign use cache:" + imageNameList);
            if (cb != null) {
                cb.onResultCallback(200, cached);
            }
            return;
        }

        // Joins the names for the filename query, e.g. [a.jpg, b.jpg] becomes "a.jpg,b.jpg", with
        // no trailing comma.
        StringBuilder fileNames = new StringBuilder();
        for (int i = 0; i < imageNameList.size(); i++) {
            String item = imageNameList.get(i);
            fileNames.append(item);
            if (i != imageNameList.size() - 1) {
                fileNames.append(",");
            }
        }

        requestSignUrls(cb, fileNames.toString());
    }

    /**
     * This uses a token service rather than the signed service used by the other calls. The reply
     * is a plain list, so success is judged by the HTTP code, not an ApiResponse status.
     */
    private static void requestSignUrls(ResultCallback<HashMap<String, String>> cb, String fileNames) {
        ServiceFactory.createTokenService(VisitorCloudApi.class, new RequestConfig.Builder().https(true).build())
                .getSignUrl(fileNames).enqueue(new Callback<List<SignedUrlInfo>>() {
                    @Override
                    public void onFailure(Call<List<SignedUrlInfo>> call, Throwable t) {
                        SpLogger.logDebug("VisitorCloudManager", "sign on fail error:" + HttpHelper.resolveErrorCode(t));
                        if (cb != null)
                            cb.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                    }

                    @Override
                    public void onResponse(Call<List<SignedUrlInfo>> call, Response<List<SignedUrlInfo>> response) {
                        List<SignedUrlInfo> infos = response.body();
                        if (infos != null && response.code() == 200) {
                            HashMap<String, String> cloudRecordHashMap = new HashMap<>();
                            for (SignedUrlInfo signedUrlInfo : infos) {
                                cloudRecordHashMap.put(signedUrlInfo.filename, signedUrlInfo.url);
                                // Each returned name is cached with a fresh timestamp, so later
                                // getSignUrls calls for it can skip the network.
                                cacheSignUrl(signedUrlInfo.filename, signedUrlInfo.url);
                            }

                            if (cb != null)
                                cb.onResultCallback(200, cloudRecordHashMap);
                        } else {
                            // On failure the raw HTTP code is passed back, so callers may see
                            // codes such as 404 here instead of 1007.
                            SpLogger.logDebug("VisitorCloudManager", "sign on res error:" + response.code());
                            if (cb != null)
                                cb.onResultCallback(response.code(), null);
                        }
                    }
                });
    }


    public static void getVisitorRecords(
            GetCloudVisitorRecordRequest req,
            ResultCallback<List<CloudVisitorRecord>> cb) {
        // With no callback there is nothing to deliver, so no request is sent at all, unlike
        // getVisitorStat.
        if (cb == null)
            return;
        ServiceFactory.createSignedService(VisitorCloudApi.class, new RequestConfig.Builder().https(true).build())
                .getVisitorRecords(req)
                .enqueue(new Callback<ApiResponse<List<CloudVisitorRecord>>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<List<CloudVisitorRecord>>> call, Throwable t) {
                        SpLogger.logDebug("VisitorCloudManager", "records on fail error:" + HttpHelper.resolveErrorCode(t));
                        cb.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<List<CloudVisitorRecord>>> call,
                                           Response<ApiResponse<List<CloudVisitorRecord>>> response) {
                        ApiResponse<List<CloudVisitorRecord>> body = response.body();
                        if (body != null && body.status == 200) {
                            cb.onResultCallback(200, body.result);
                        } else {
                            int error = body != null ? body.status : 1007;
                            SpLogger.logDebug("VisitorCloudManager", "records on res error:" + error);
                            cb.onResultCallback(error, null);
                        }
                    }

                });
    }

    /**
     * Reports true only when the wrapper status is 200. Every other outcome reports false along
     * with the error code.
     */
    public static void deleteVisitorRecords(DeleteRecordsRequest request, ResultCallback<Boolean> cb) {
        if (cb == null)
            return;
        ServiceFactory.createSignedService(VisitorCloudApi.class, new RequestConfig.Builder().https(true).build())
                .deleteVisitorRecords(request)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        SpLogger.logDebug("VisitorCloudManager", "on fail error:" + HttpHelper.resolveErrorCode(t));
                        cb.onResultCallback(HttpHelper.resolveErrorCode(t), false);
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> body = response.body();
                        if (body != null && body.status == 200) {
                            cb.onResultCallback(200, true);
                        } else {
                            int error = body != null ? body.status : 1007;
                            SpLogger.logDebug("VisitorCloudManager", "on res error:" + error);
                            cb.onResultCallback(error, false);
                        }
                    }

                });
    }

}
