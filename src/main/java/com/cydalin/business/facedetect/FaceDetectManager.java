/*
 * Client for a face-recognition web service: registers and lists a user's faces and manages a
 * home's stranger-face categories and entries. Each request method builds an HTTPS token service
 * from ServiceFactory and enqueues one asynchronous Retrofit call. It reports through an optional
 * ResultCallback with either the HTTP status or, on transport failure, a code from
 * HttpHelper.resolveErrorCode. The three list fetches keep the last non-empty 200 result in the
 * singleton's faceList, categories and faceGroups fields, and the getters return those lists
 * directly, so their content changes when a later fetch completes. Register and add requests
 * replace a non-200 status with the error code parsed from the response body when one can be read.
 */
package com.cydalin.business.facedetect;

import com.cydalin.business.facerecog.api.FaceRecogApi;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.business.facerecog.bean.FaceStatus;
import com.cydalin.business.facerecog.bean.ImageRequest;
import com.cydalin.business.facerecog.bean.StrangerFaceAddRequest;
import com.cydalin.business.facerecog.bean.StrangerFaceInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ErrorBody;
import app.net.http.model.RequestConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 人脸识别 相关业务处理类
 *
 */
public class FaceDetectManager {

    /**
     * Private, so only InstanceHolder creates the single instance.
     */
    private FaceDetectManager() {

    }

    /**
     * Last non-empty user face list; null until the first such fetch and emptied at the start of
     * every fetchFaceList call.
     */
    private List<FaceInfo> faceList = null;
    /**
     * Last non-empty stranger-category list, null until one arrives; an error or empty reply keeps
     * the previous list.
     */
    private List<FaceCategoryInfo> categories;
    /**
     * Last non-empty face list from fetchFacesInCategory; each fetch replaces it, whichever
     * category and home it was for.
     */
    private List<StrangerFaceInfo> faceGroups;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class InstanceHolder {
        public static final FaceDetectManager INSTANCE = new FaceDetectManager();
    }

    public static FaceDetectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Empties the cache before the request, so during the call and after an error or empty reply
     * getFaceList returns an empty list, or null if it was never filled; the callback gets the
     * response body itself, not the cache.
     */
    public void fetchFaceList(int userId, final ResultCallback<List<FaceInfo>> callback) {
        if (faceList != null) {
            faceList.clear();
        }
        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);
        Call<List<FaceInfo>> call = recogApi.getUserFaces(userId);

        call.enqueue(new Callback<List<FaceInfo>>() {
            @Override
            public void onResponse(Call<List<FaceInfo>> call, Response<List<FaceInfo>> response) {
                List<FaceInfo> body;
                if (200 == response.code()) {
                    body = response.body();
                    // A null or empty body leaves the cache as emptied above but is still passed
                    // to the callback with status 200.
                    if (body != null && !body.isEmpty()) {
                        if (faceList == null) {
                            faceList = new ArrayList<FaceInfo>();
                        } else {
                            faceList.clear();
                        }
                        faceList.addAll(body);
                    }
                    if (callback != null) {
                        callback.onResultCallback(response.code(), body);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FaceInfo>> call, Throwable t) {
                if (callback != null) {
                    // Transport failures carry no HTTP status, so the code comes from the
                    // throwable via resolveErrorCode.
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }

    /**
     * Sends the image string wrapped in an ImageRequest to the user's face endpoint; only a 200
     * delivers a FaceRegisterInfo, and every other path delivers null.
     */
    public void detectFace(int userId, String image, final ResultCallback<FaceRegisterInfo> callback) {
        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);

        ImageRequest request = new ImageRequest(image);
        Call<FaceRegisterInfo> call = recogApi.updateUserFace(userId, request);

        call.enqueue(new Callback<FaceRegisterInfo>() {
            @Override
            public void onResponse(Call<FaceRegisterInfo> call, Response<FaceRegisterInfo> response) {
                if (200 == response.code()) {
                    FaceRegisterInfo body = response.body();
                    if (callback != null) {
                        callback.onResultCallback(response.code(), body);
                    }
                } else {
                    // Starts from the HTTP status; if the error body parses to an ErrorBody its
                    // errorCode replaces it, so a 400 with a readable body reports the body's code
                    // instead of 400, while a read failure is logged and the status kept.
                    int errorCode = response.code();
                    try {
                        String errorBodyStr = response.errorBody().string();
                        ErrorBody errorBody = HttpHelper.parseErrorBody(errorBodyStr);
                        if (errorBody != null) {
                            errorCode = errorBody.errorCode;
                        }
                    } catch (IOException e) {
                        SpLogger.logError("FaceDetectManager", e.toString());
                    }
                    if (callback != null) {
                        callback.onResultCallback(errorCode, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<FaceRegisterInfo> call, Throwable t) {
                if (callback != null) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    /**
     * Joins the ids with commas, so [a, b, c] becomes "a,b,c" for a single request; a null or
     * empty list reports code 1001 with no request sent.
     */
    public void deleteFaces(int userId, List<String> faceIds, final ResultCallback<FaceRegisterInfo> callback) {
        StringBuilder builder = new StringBuilder();
        if (faceIds != null && !faceIds.isEmpty()) {
            for (int i = 0; i < faceIds.size(); i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(faceIds.get(i));
            }
        } else {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);
        Call<Void> call = recogApi.deleteUserFaces(userId, builder.toString());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any HTTP status, success or not, is passed through unchanged with a null result,
                // since a Void response has no body to read.
                if (callback != null) {
                    callback.onResultCallback(response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    public List<FaceInfo> getFaceList() {
        return faceList;
    }

    public List<FaceCategoryInfo> getCategories() {
        return categories;
    }

    /**
     * Same caching as fetchFaceList, except the cache is not emptied before the request.
     */
    public void fetchCategories(final ResultCallback<List<FaceCategoryInfo>> callback) {
        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);
        Call<List<FaceCategoryInfo>> call = recogApi.getStrangerCategories();

        call.enqueue(new Callback<List<FaceCategoryInfo>>() {
            @Override
            public void onResponse(Call<List<FaceCategoryInfo>> call, Response<List<FaceCategoryInfo>> response) {
                List<FaceCategoryInfo> body;
                if (200 == response.code()) {
                    body = response.body();
                    if (body != null && !body.isEmpty()) {
                        if (categories == null) {
                            categories = new ArrayList<FaceCategoryInfo>();
                        } else {
                            categories.clear();
                        }
                        categories.addAll(body);
                    }
                    if (callback != null) {
                        callback.onResultCallback(response.code(), body);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FaceCategoryInfo>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }

    /**
     * homeId goes as a string and categoryId as an int to getHomeFaces; a non-empty 200 reply
     * replaces faceGroups.
     */
    public void fetchFacesInCategory(int categoryId, String homeId,final ResultCallback<List<StrangerFaceInfo>> callback) {
        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);

        Call<List<StrangerFaceInfo>> call = recogApi.getHomeFaces(homeId, categoryId);

        call.enqueue(new Callback<List<StrangerFaceInfo>>() {
            @Override
            public void onResponse(Call<List<StrangerFaceInfo>> call, Response<List<StrangerFaceInfo>> response) {
                List<StrangerFaceInfo> body;
                if (200 == response.code()) {
                    body = response.body();
                    if (body != null && !body.isEmpty()) {
                        if (faceGroups == null) {
                            faceGroups = new ArrayList<StrangerFaceInfo>();
                        } else {
                            faceGroups.clear();
                        }
                        faceGroups.addAll(body);
                    }
                    if (callback != null) {
                        callback.onResultCallback(response.code(), body);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<StrangerFaceInfo>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }

    /**
     * Issues one deleteHomeFace call for faceId in homeId; the callback gets the raw HTTP status
     * and a null result.
     */
    public void moveFace(String faceId, String homeId, final ResultCallback<String> callback){
        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);

        Call<Void> call = recogApi.deleteHomeFace(homeId, faceId);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null) {
                    callback.onResultCallback(response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }


    /**
     * Uses the same comma joining and 1001 early return as deleteFaces, then sends one
     * deleteHomeFaces request for all ids.
     */
    public void moveFaces(String homeId, List<String> faceIds, final ResultCallback<String> callback) {
        StringBuilder builder = new StringBuilder();
        if (faceIds != null && !faceIds.isEmpty()) {
            for (int i = 0; i < faceIds.size(); i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(faceIds.get(i));
            }
        } else {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);
        Call<Void> call = recogApi.deleteHomeFaces(homeId, builder.toString());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null) {
                    callback.onResultCallback(response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    /**
     * Builds a StrangerFaceAddRequest from category, name and image and sends it for the home; on
     * 200 the callback gets FaceStatus's face id, or null when the body is empty.
     */
    public void addFace(long category_id, String name, String image, String homeId, final ResultCallback<String> callback){
        RequestConfig config = new RequestConfig.Builder().https(true).build();
        FaceRecogApi recogApi = ServiceFactory.createTokenService(FaceRecogApi.class, config);

        StrangerFaceAddRequest request = new StrangerFaceAddRequest();
        request.category_id = category_id;
        request.name = name;
        request.image = image;
        Call<FaceStatus> call = recogApi.updateHomeFace(homeId, request);

        call.enqueue(new Callback<FaceStatus>() {
            @Override
            public void onResponse(Call<FaceStatus> call, Response<FaceStatus> response) {
                if (200 == response.code()) {
                    if (callback != null) {
                        FaceStatus body = response.body();
                        callback.onResultCallback(response.code(), body!=null?body.getFace_id():null);
                    }
                } else {
                    // Same error-body override as detectFace: a parsed errorCode replaces the HTTP
                    // status.
                    int errorCode = response.code();
                    try {
                        String errorBodyStr = response.errorBody().string();
                        ErrorBody errorBody = HttpHelper.parseErrorBody(errorBodyStr);
                        if (errorBody != null) {
                            errorCode = errorBody.errorCode;
                        }
                    } catch (IOException e) {
                        SpLogger.logError("FaceDetectManager", e.toString());
                    }
                    if (callback != null) {
                        callback.onResultCallback(errorCode, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<FaceStatus> call, Throwable t) {
                if (callback != null) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }


}
