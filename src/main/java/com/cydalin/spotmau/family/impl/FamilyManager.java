/*
 * Wraps the family (home) cloud API. Most public methods build a request, usually carrying the
 * user token read from app settings, create a signed or token-based HTTPS Retrofit service,
 * enqueue the call, and report the reply to a ResultCallback as a (code, value) pair. A call
 * succeeds when the body carries status 200, or, for the token-service endpoints, when the HTTP
 * code is 200. Otherwise the callback gets the body status, the HTTP code or 1007, and transport
 * failures go through HttpHelper.resolveErrorCode. Some replies also update shared state: the
 * static home cache, the member cache and the scene-suggestion list. getBindDevices turns raw
 * device records into configured DeviceBase objects, loading missing product info first.
 */
package com.cydalin.spotmau.family.impl;

import android.text.TextUtils;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import androidx.collection.ArrayMap;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.family.api.FamilyRetrofitApi;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.AiVoiceBoxRes;
import com.cydalin.spotmau.family.bean.CancelInviteReq;
import com.cydalin.spotmau.family.bean.CancelInviteRequest;
import com.cydalin.spotmau.family.bean.DeviceInfo;
import com.cydalin.spotmau.family.bean.FamilyApplicant;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyDevicesReq;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInfoRequest;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyLevelSettingRequest;
import com.cydalin.spotmau.family.bean.FamilyListReq;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyMembersReq;
import com.cydalin.spotmau.family.bean.FamilyOperationRequest;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.bean.HomeApplyRequest;
import com.cydalin.spotmau.family.bean.FamilyInvitesRequest;
import com.cydalin.spotmau.family.bean.InviteUnregisteredReq;
import com.cydalin.spotmau.family.bean.MdbLockInfo;
import com.cydalin.spotmau.family.bean.PhoneNumberStatus;
import com.cydalin.spotmau.family.bean.SearchHomeRequest;
import com.cydalin.spotmau.family.bean.UnregisteredInviteRequest;
import com.cydalin.spotmau.family.bean.UserHomesRequest;
import com.cydalin.spotmau.family.bean.UserInvitesRequest;
import com.cydalin.spotmau.family.bean.WeatherData;
import com.cydalin.spotmau.family.bean.WeatherReq;
import com.cydalin.spotmau.family.storage.FamilyIdProvider;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.zone.manager.ZoneManager;
import com.cydalin.spotmau.group.GroupManager;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.spotmau.scenemgr.SceneManager;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The listener lists and member cache belong to each instance, but the home cache is static, so
 * every FamilyManager instance reads and writes the same home list.
 */
public class FamilyManager implements FamilyService {

    /**
     * Home list shared by getCachedHomes, which hands out this live list rather than a copy.
     * getHomesByUser replaces its contents, createHome appends to it, and
     * registerUnregisteredMember patches entries in place. Copy-on-write lets the patch loop
     * iterate over a snapshot while a background refresh clears and refills the list. Replacement
     * is done as clear followed by addAll, so a reader that runs between the two steps sees an
     * empty list.
     */
    private static List<FamilyInfo> familyCache = new CopyOnWriteArrayList<>();

    /**
     * Listeners told by setAutoRefresh whether a refresh is running. They are held weakly, so
     * registering does not keep a listener alive. Entries whose referent has been collected stay
     * in the list and are skipped when the list is walked.
     */
    private ArrayList<WeakReference<BooleanCallback>> stateListeners = new ArrayList<WeakReference<BooleanCallback>>(2);
    /**
     * Event observers fed by postEvent, added by setListener and removed by removeListener. Like
     * the refresh listeners they are held through weak references, and entries whose referent is
     * gone are skipped.
     */
    private ArrayList<WeakReference<FamilyService.EventListener>> deviceObservers = new ArrayList<>(1);
    /**
     * Written only by getHomeInfoByDevices when the caller asked for the "scenesuggest_used"
     * field. It holds the list from the last such reply, or null when that reply had no body or no
     * result.
     */
    private List<Integer> sceneSuggestUsed;
    /**
     * Member cache for the current home. Null means nothing is cached. getHomeMembers clears it
     * before each request and refills it from the reply, and getAllMembers serves from it whenever
     * it is non-null.
     */
    private List<FamilyMemberInfo> familyMembers;

    /**
     * Sends the exitHome request for homeId with the current user token. On status 200 the
     * callback gets true and the home list is refreshed in the background. Otherwise the callback
     * gets false with the body status, or 1007 when there is no body. The refresh runs whether or
     * not a callback was given.
     */
    @Override
    public void grantHomePerm(String scopeId, int homeId, final ResultCallback<Boolean> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        // Token is read from settings at call time, so a login or logout is picked up by the next
        // request without rebuilding anything.
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;

        // A new signed HTTPS service is created on every call. None is cached in a field, and the
        // other methods do the same.
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.exitHome(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> apiResponse = response.body();
                if (callback != null) {
                    if (apiResponse != null && apiResponse.status == 200) {
                        callback.onResultCallback(200, true);
                    } else {
                        // 1007 is reported only when the body is missing. For example, an HTTP 500
                        // with an empty body reaches the callback as (1007, false) rather than
                        // 500.
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, false);
                    }
                }
                if (apiResponse != null && apiResponse.status == 200) {
                    notifyFamilyUpdate();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                // Transport errors never trigger the home-list refresh, because that refresh
                // happens only on a 200 body.
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, false);
                }
            }
        });
    }

    @Override
    public void getHomeApplys(String scopeId, int homeId, final ResultCallback<List<FamilyApplicant>> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        HomeApplyRequest homeApplyRequest = new HomeApplyRequest(getUserToken(), homeId);

        api.getHomeApplys(homeApplyRequest).enqueue(new Callback<ApiResponse<List<FamilyApplicant>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyApplicant>>> call, Response<ApiResponse<List<FamilyApplicant>>> response) {
                if (callback != null) {
                    ApiResponse<List<FamilyApplicant>> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200,
                                apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyApplicant>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });


    }

    /**
     * Clears the member cache before the request, so getAllMembers fetches again until this
     * call completes. The cache is refilled as a fresh copy from any body whose result is
     * non-null.
     */
    @Override
    public void getHomeMembers(String scopeId, int homeId, final ResultCallback<List<FamilyMemberInfo>> callback) {
        familyMembers = null;
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyMembersReq familyMembersReq = new FamilyMembersReq(getUserToken(), homeId);

        api.getMembers(familyMembersReq).enqueue(new Callback<ApiResponse<ArrayList<FamilyMemberInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<ArrayList<FamilyMemberInfo>>> call, Response<ApiResponse<ArrayList<FamilyMemberInfo>>> response) {
                ApiResponse<ArrayList<FamilyMemberInfo>> apiResponse = response.body();
                // The cache is refilled only from a non-null result. When the body or result is
                // missing, the cache stays null and the next getAllMembers call issues a new
                // request.
                if (apiResponse != null && apiResponse.result != null) {
                    familyMembers = new ArrayList<>();
                    familyMembers.addAll(apiResponse.result);
                }
                if (callback != null) {
                    // The callback gets the server's own list, while the cache holds a separate
                    // ArrayList copy. Changes the caller makes to the list therefore do not alter
                    // the cache.
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ArrayList<FamilyMemberInfo>>> call, Throwable t) {
                // On a transport failure the cache stays cleared, so the next getAllMembers call
                // fetches again.
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void getAllMembers(ResultCallback<List<FamilyMemberInfo>> callback) {
        // The field is read once into a local, so a concurrent getHomeMembers that nulls the field
        // cannot make this branch hand out null.
        List<FamilyMemberInfo> members = familyMembers;
        if (members != null) {
            if (callback != null) {
                // The cache hit is answered synchronously on the caller's thread with code 200.
                // The list passed is the cached instance itself, so changes to it alter the cache.
                callback.onResultCallback(200, members);
            }
            return;
        }
        // The fallback uses the family id stored in FamilyStorage and a null scope id.
        // getHomeMembers then clears and refills the cache, and its reply reaches the same
        // callback.
        getHomeMembers(null, FamilyStorage.getFamilyId(), callback);
    }

    @Override
    public void setHomeInfo(String scopeId, int homeId, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        CancelInviteRequest cancelInviteRequest = new CancelInviteRequest(getUserToken(), FamilyStorage.getFamilyId(), homeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.cancelInvite(cancelInviteRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> result = response.body();
                    if (result != null && result.status == 200) {
                        callback.onResultCallback(200, null);
                    } else {
                        // With no body this reports the HTTP code instead of 1007. For example, an
                        // empty 404 reply reaches the callback as (404, null).
                        callback.onResultCallback(result != null ? result.status : response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void cancelHomeApply(String scopeId, int homeId, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        api.joinApply(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void joinApply(String scopeId, int homeId, int requestId, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.black_user_id = requestId;
        api.addBlackUser(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void auditInvite(String scopeId, int requestId, final ResultCallback<Boolean> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = requestId;
        api.deleteHome(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200) {
                        callback.onResultCallback(200, true);
                    } else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, false);
                }
            }
        });
    }

    @Override
    public void getBlacklist(String scopeId, int homeId, final ResultCallback<List<FamilyMemberInfo>> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        final FamilyMembersReq familyMembersReq = new FamilyMembersReq(getUserToken(), homeId);
        api.getBlacklist(familyMembersReq).enqueue(new Callback<ApiResponse<List<FamilyMemberInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyMemberInfo>>> call, Response<ApiResponse<List<FamilyMemberInfo>>> response) {
                if (callback != null) {
                    ApiResponse<List<FamilyMemberInfo>> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200,
                                apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyMemberInfo>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void exitHome(String scopeId, int homeId, int requestId, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.black_user_id = requestId;
        api.deleteBlackUser(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void cancelJoinApply(String scopeId, int homeId, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        api.cancelJoinApply(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void getHomeInfoByDevices(String scopeId, int homeId, final List<String> params, final ResultCallback<FamilyInfo> callback) {
        StringUtils.isEmpty(scopeId);
        final FamilyInfoRequest familyInfoRequest = new FamilyInfoRequest();
        familyInfoRequest.user_token = getUserToken();
        familyInfoRequest.home_id = homeId;
        if (params != null) {
            familyInfoRequest.params = params;
            params.contains("scenesuggest_used");
        }

        ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build())
                .getInfo(familyInfoRequest).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                ApiResponse<FamilyInfo> apiResponse = response.body();
                //请求了场景推荐字段时，缓存结果
                if (params != null && params.contains("scenesuggest_used")) {
                    if (apiResponse != null && apiResponse.result != null) {
                        sceneSuggestUsed = apiResponse.result.scenesuggest_used;
                        // The result id is overwritten with the requested home id before the
                        // callback runs. For example, homeId 12 with params ["scenesuggest_used"]
                        // yields a result whose id is 12, whatever the body said. Without that
                        // field in params the id is left as the server sent it.
                        apiResponse.result.id = familyInfoRequest.home_id;
                    } else {
                        // A missing body or result also clears the cache, so a failed reply does
                        // not leave an older list looking current.
                        sceneSuggestUsed = null;
                    }
                }
                if (callback != null) {
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void searchHome(String scopeId, String keyword, final ResultCallback<FamilySearchInfo> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        SearchHomeRequest searchHomeRequest = new SearchHomeRequest();
        searchHomeRequest.keyword = keyword;

        api.searchHome(searchHomeRequest).enqueue(new Callback<ApiResponse<FamilySearchInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilySearchInfo>> call, Response<ApiResponse<FamilySearchInfo>> response) {
                if (callback != null) {
                    ApiResponse<FamilySearchInfo> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilySearchInfo>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void getUserInvites(String scopeId, final ResultCallback<List<FamilyUserInvite>> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        UserInvitesRequest userInvitesRequest = new UserInvitesRequest(getUserToken());
        api.getUserInvites(userInvitesRequest).enqueue(new Callback<ApiResponse<List<FamilyUserInvite>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyUserInvite>>> call, Response<ApiResponse<List<FamilyUserInvite>>> response) {
                if (callback != null) {
                    ApiResponse<List<FamilyUserInvite>> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : response.code();
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyUserInvite>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void getHomesByUser(String scopeId, final ResultCallback<List<FamilyInfo>> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());

        UserHomesRequest userHomesRequest = new UserHomesRequest();
        userHomesRequest.user_token = getUserToken();
        api.getHomesByUser(userHomesRequest).enqueue(new Callback<ApiResponse<List<FamilyInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyInfo>>> call, Response<ApiResponse<List<FamilyInfo>>> response) {
                ApiResponse<List<FamilyInfo>> apiResponse = response.body();
                // The cache is only updated on a 200 body. Errors and transport failures leave the
                // previous home list untouched.
                if (apiResponse != null && apiResponse.status == 200) {
                    // A 200 body with a null result keeps the old cache, while an empty list
                    // empties it.
                    if (apiResponse.result != null) {
                        if (familyCache.size() > 0) {
                            familyCache.clear();
                        }
                        familyCache.addAll(apiResponse.result);
                    }
                    // The callback receives the server's list, not familyCache, so it stays
                    // unaffected by later cache changes.
                    if (callback != null)
                        callback.onResultCallback(200, apiResponse.result);
                } else {
                    if (callback != null) {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyInfo>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void getServerTime(final ResultCallback<Long> callback) {
        FamilyRetrofitApi api = ServiceFactory.createTokenService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());

        api.getCloudProfile(FamilyStorage.getFamilyId()).enqueue(new Callback<Map<String, Long>>() {
            @Override
            public void onResponse(Call<Map<String, Long>> call, Response<Map<String, Long>> response) {
                if (callback != null) {
                    Map<String, Long> userProfile = response.body();
                    // Success requires both a body and HTTP 200. The value passed can still be
                    // null when the map has no "used" entry.
                    if (userProfile != null && response.code() == 200)
                        callback.onResultCallback(200, userProfile.get("used"));
                    else {
                        // Here the HTTP code is reported even when a body exists but the code is
                        // not 200, and a 200 reply with no body is reported as (200, null).
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, Long>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void registerUnregisteredMember(String scopeId, final int homeId, final String name, final String image, final String desc, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        // desc is sent whenever it is non-null, so an empty string is sent too, whereas image and
        // name are dropped when empty. A caller can therefore clear the description but cannot
        // clear the image or name this way.
        if (desc != null) {
            familyOperationRequest.desc = desc;
        }
        if (!TextUtils.isEmpty(image)) {
            familyOperationRequest.image = image;
        }
        if (!TextUtils.isEmpty(name)) {
            familyOperationRequest.name = name;
        }

        ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build())
                .setInfo(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // Patches the cached home with the fields that were sent, using the same rules:
                // desc whenever it is non-null, image and name only when non-empty. Only the first
                // entry with a matching id is changed, and only on status 200.
                ApiResponse<Void> apiResponse = response.body();
                if (apiResponse != null && apiResponse.status == 200 && familyCache != null && !familyCache.isEmpty()) {
                    for (FamilyInfo familyInfo : familyCache) {
                        if (familyInfo != null && familyInfo.id == homeId) {
                            if (desc != null) {
                                familyInfo.desc = desc;
                            }
                            if (!TextUtils.isEmpty(image)) {
                                familyInfo.image = image;
                            }
                            if (!TextUtils.isEmpty(name)) {
                                familyInfo.name = name;
                            }
                            break;
                        }
                    }
                }
                if (callback != null) {
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void deleteUser(String scopeId, int homeId, String userHash, final ResultCallback<Boolean> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.action = userHash;
        api.auditInvite(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200) {
                        callback.onResultCallback(200, true);
                        // The home-list refresh follows the callback, and because it sits inside
                        // the callback check, a null callback gets no refresh.
                        notifyFamilyUpdate();
                    } else {
                        // A missing body reports the HTTP code here, not 1007.
                        int error = apiResponse != null ? apiResponse.status : response.code();
                        callback.onResultCallback(error, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, false);
                }
            }
        });


    }

    @Override
    public ZoneManager getAccountManager() {
        return GroupManager.getInstance();
    }

    @Override
    public void getHomeInfo(String scopeId, int homeId, final ResultCallback<FamilyInfo> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        final FamilyInfoRequest familyInfoRequest = new FamilyInfoRequest();
        familyInfoRequest.home_id = homeId;

        api.getBaseInfo(familyInfoRequest).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                if (callback != null) {
                    ApiResponse<FamilyInfo> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void auditApply(String scopeId, int homeId, int requestId, final ResultCallback<Boolean> callback) {
        setMemberRole(scopeId, homeId, requestId, null, 0, callback);
    }

    @Override
    public void getInvites(String scopeId, final ResultCallback<List<FamilyInviteInfo>> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyInvitesRequest homeInvitesRequest = new FamilyInvitesRequest(getUserToken(), FamilyStorage.getFamilyId());

        api.getInvites(homeInvitesRequest).enqueue(new Callback<ApiResponse<List<FamilyInviteInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyInviteInfo>>> call, Response<ApiResponse<List<FamilyInviteInfo>>> response) {
                if (callback != null) {
                    ApiResponse<List<FamilyInviteInfo>> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : response.code();
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyInviteInfo>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public SceneController getDeviceManager() {
        return SceneManager.getInstance();
    }

    @Override
    public void cancelInvite(String scopeId, int homeId, int delUserId, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.del_user_id = delUserId;
        api.deleteUser(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void setListener(EventListener observer) {
        if (observer == null) {
            return;
        }

        if (ListUtils.indexOf(deviceObservers, observer) < 0) {
            deviceObservers.add(new WeakReference<FamilyService.EventListener>(observer));
        }
    }

    @Override
    public List<FamilyInfo> getCachedHomes() {
        return familyCache;
    }

    @Override
    public void updateLockMap(String scopeId, int homeId, List<MdbLockInfo> lockMaps, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);

        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.mdb_lock_map = lockMaps;
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.updateHomeInfo(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200) {
                        callback.onResultCallback(200, null);
                    } else {
                        int error = apiResponse != null ? apiResponse.status : response.code();
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    @Override
    public void fetchHomeEnvInfo(String scopeId, int homeId, int userId, int timeout, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = null;
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.grant_user_id = userId;
        if (-1 != timeout) {
            api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).readTimeout(timeout).build());
        } else {
            api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        }
        api.grantHomePerm(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void createHome(String scopeId, String name, String image, String desc, final ResultCallback<FamilyInfo> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyInfoRequest familyInfoRequest = new FamilyInfoRequest();
        familyInfoRequest.user_token = getUserToken();
        familyInfoRequest.name = name;
        if (image != null) {
            familyInfoRequest.image = image;
        }
        if (desc != null) {
            familyInfoRequest.desc = desc;
        }

        api.createHome(familyInfoRequest).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                ApiResponse<FamilyInfo> apiResponse = response.body();
                if (apiResponse != null && apiResponse.status == 200) {
                    if (apiResponse.result != null) {
                        // The new home is appended to the shared cache without a duplicate check.
                        // A later getHomesByUser replaces the whole list anyway.
                        familyCache.add(apiResponse.result);
                    }
                    if (callback != null)
                        callback.onResultCallback(200, apiResponse.result);
                } else {
                    if (callback != null) {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }


            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void getHomeInfoByDevice(String scopeId, String device, final ResultCallback<FamilyInfo> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyInfoRequest familyInfoRequest = new FamilyInfoRequest();
        familyInfoRequest.device_id = device;

        api.getBaseInfoByDevice(familyInfoRequest).enqueue(new Callback<ApiResponse<FamilyInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<FamilyInfo>> call, Response<ApiResponse<FamilyInfo>> response) {
                if (callback != null) {
                    ApiResponse<FamilyInfo> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200,
                                apiResponse.result);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<FamilyInfo>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void setHomeName(String scopeId, String deviceId, int homeId, final ResultCallback<String> callback) {
        unbindDeviceWithRetry(0, scopeId, deviceId, homeId, callback);
    }

    /**
     * Sends the unbindDevice request and retries once when the transport failure code is 1004.
     * Count 0 is the first try, a 1004 failure calls again with 1, and a second 1004 failure calls
     * with 2, which this check rejects with (1000, null). At most two requests are therefore sent.
     */
    private void unbindDeviceWithRetry(final int retryCount, String sopeId, final String deviceId, final int homeId, final ResultCallback<String> callback) {
        if (retryCount > 1) {
            if (null != callback) {
                callback.onResultCallback(1000, null);
            }
            return;
        }

        // An empty scope id is replaced with "familyRequest" and passed as the scope id of the
        // retry.
        final String TAG = StringUtils.isEmpty(sopeId) ? "familyRequest" : sopeId;
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.device_id = deviceId;
        SpLogger.info("FamilyManager", "unbind device req#" + deviceId + "-" + retryCount);
        api.unbindDevice(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // Server replies are never retried, whatever their status. Only transport failures
                // resolved to 1004 lead to a second attempt.
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int serverCode = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(serverCode, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int httpCode = HttpHelper.resolveErrorCode(t);
                //错误码1004时重试
                if (1004 == httpCode) {
                    // The retry is started from inside the failure handler, so it runs on whatever
                    // thread Retrofit delivers that callback on.
                    unbindDeviceWithRetry(retryCount + 1, TAG, deviceId, homeId, callback);
                    return;
                }
                if (callback != null) {
                    callback.onResultCallback(httpCode, null);
                }
            }
        });

    }

    @Override
    public void inviteMember(String scopeId, int homeId, int userId, String userHash, final ResultCallback<String> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.user_id = userId;
        familyOperationRequest.action = userHash;
        api.auditApply(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200)
                        callback.onResultCallback(200, null);
                    else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void getJoinApplies(String scopeId, final ResultCallback<List<FamilyApply>> callback) {
        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        FamilyListReq familyListReq = new FamilyListReq(getUserToken());
        api.getUserApplys(familyListReq).enqueue(new Callback<ApiResponse<List<FamilyApply>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyApply>>> call, Response<ApiResponse<List<FamilyApply>>> response) {
                if (callback != null) {
                    ApiResponse<List<FamilyApply>> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200) {
                        callback.onResultCallback(200, apiResponse.result);
                    } else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyApply>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    @Override
    public void getBindDevices(final int homeId, final ResultCallback<List<DeviceBase>> callback) {
        FamilyDevicesReq familyDevicesReq = new FamilyDevicesReq(getUserToken(), homeId);
        ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build())
                .getBindDevices(familyDevicesReq).enqueue(new Callback<ApiResponse<List<DeviceInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<DeviceInfo>>> call, Response<ApiResponse<List<DeviceInfo>>> response) {
                // All processing is inside the callback check, so with a null callback the devices
                // are neither built nor configured.
                if (callback != null) {
                    ApiResponse<List<DeviceInfo>> apiResponse = response.body();
                    if (apiResponse != null && apiResponse.status == 200) {
                        SpLogger.debug("FamilyManager", "getBindDevicesByHome:" + apiResponse.result);
                        buildBindDevices(homeId, apiResponse.result, callback);
                    } else {
                        int error = apiResponse != null ? apiResponse.status : 1007;
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<DeviceInfo>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });

    }

    /**
     * Turns raw device records into configured DeviceBase objects. Central boxes come first, then
     * the other devices, each linked to its central box. Missing product info is loaded before
     * config() runs, and only then is the callback given the list.
     */
    private static void buildBindDevices(final int homeId, final List<DeviceInfo> deviceInfos, final ResultCallback<List<DeviceBase>> callback) {
        // A null list is reported as success with an empty list, not as an error.
        if (deviceInfos == null) {
            if (callback != null) {
                callback.onResultCallback(200, new ArrayList<DeviceBase>());
            }
            return;
        }

        final ArrayList<DeviceBase> devices = new ArrayList<>(deviceInfos.size()); //需要配置的数量

        //创建中心设备
        List<DeviceBase> centers = convertCentralBoxDevices(homeId, deviceInfos);
        devices.addAll(centers);

        for (DeviceInfo info : deviceInfos) {
            //不是系统错误
            if (!isNotSystemError(info.product_id)) {
                continue;
            }
            //网关在上面已经解析处理过了
            if (info.category_id == CategoryType.CentralBox.id) {
                continue;
            }

            // toDevice may return null, and such records are skipped.
            DeviceBase deviceBase = info.toDevice();
            if (deviceBase == null) {
                continue;
            }
            // Each device is tagged with the home id as a string, for example "12" for home 12,
            // the same tag central boxes receive.
            deviceBase.addTag("" + homeId);
            applyDeviceInfo(info, deviceBase);
            // The central box is looked up only among the boxes built above, so a record pointing
            // to a box that is not in this reply gets no match from this list.
            deviceBase.setCenterBox(DevicesHelper.findDevice(centers, info.center_device_id));
            devices.add(deviceBase);
        }

        // Collects distinct product ids, from central boxes and other devices alike, whose info is
        // not yet in ProductManager. For example, devices with products 7, 7 and 9, where 9 is
        // already known, yield [7].
        List<Integer> productIds = new ArrayList<>();
        for (DeviceBase device : devices) {
            if (ProductManager.Companion.getInstance().getProductInfo(device.productId) == null && !productIds.contains(device.productId)) {
                productIds.add(device.productId);
            }
        }

        if (!productIds.isEmpty()) {
            // config() runs only after the product request succeeds. On failure the callback gets
            // the failure code, -1 from loadProductInfos, with null, and the built devices are
            // dropped. Only the code is checked here, not the returned list.
            loadProductInfos(0, productIds, new ResultCallback<List<ProductInfo>>() {
                @Override
                public void onResultCallback(int code, List<ProductInfo> data) {
                    if (200 == code) {
                        for (DeviceBase device : devices) {
                            if (device != null) {
                                device.config();
                            }
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, devices);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(code, null);
                        }
                    }
                }
            });
        } else {
            // When every product is already known, configuration and the callback run
            // synchronously on the current thread.
            for (DeviceBase device : devices) {
                if (device != null) {
                    device.config();
                }
            }
            if (callback != null) {
                callback.onResultCallback(200, devices);
            }
        }
    }

    /**
     * Builds DeviceBase objects for records in the CentralBox category only, skipping records
     * whose toDevice returns null.
     */
    private static List<DeviceBase> convertCentralBoxDevices(int homeId, List<DeviceInfo> deviceInfos) {
        List<DeviceBase> centers = new ArrayList<>(deviceInfos.size());
        for (DeviceInfo info : deviceInfos) {
            if (info.category_id != CategoryType.CentralBox.id) {
                continue;
            }
            DeviceBase deviceBase = info.toDevice();
            if (deviceBase == null) {
                continue;
            }
            // applyDeviceInfo runs before the duplicate check, so a record that matches an
            // existing center still gets a channel attached before it is discarded.
            applyDeviceInfo(info, deviceBase);
            // Duplicates are detected with DeviceBase equality. Only the first equal device is
            // kept and tagged.
            if (!centers.contains(deviceBase)) {
                deviceBase.addTag("" + homeId);
                centers.add(deviceBase);
            }
        }
        return centers;
    }

    /**
     * Adds a new RemoteAdapter channel on every call, so it must run only once per DeviceBase. The
     * device name falls back to the product name when the info name is blank as judged by
     * StringUtils.isBlank.
     */
    private static void applyDeviceInfo(DeviceInfo info, DeviceBase deviceBase) {
        deviceBase.addChannel(new RemoteAdapter(deviceBase));
        //没有设备名称时使用产品名称
        if (StringUtils.isBlank(info.name)) {
            deviceBase.name = info.product_name;
        } else {
            deviceBase.name = info.name;
        }
    }

    /**
     * Refreshes the home cache in the background by issuing getHomesByUser with a null callback. A
     * new thread is started on every call, and it ends as soon as the request is enqueued, since
     * the call itself is asynchronous.
     */
    private void notifyFamilyUpdate() {
        new Thread() {
            @Override
            public void run() {
                getHomesByUser("update", null);
            }
        }.start();
    }

    private String getUserToken() {
        // Reads "user_token" from the USER module of the app settings, with 0 as the first
        // argument.
        return AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.USER, "user_token");
    }

    /**
     * Requests product info for the given ids and retries once on failure. Success requires code
     * 200 and a non-null list. With times 0 a failure calls again with times 1, and a second
     * failure reports (-1, null). At most two requests are sent.
     */
    private static void loadProductInfos(final int times, final List<Integer> newProductIds, final ResultCallback<List<ProductInfo>> callback) {
        ProductManager.Companion.getInstance().reqProductInfoByProductIds(newProductIds, new ResultCallback<List<ProductInfo>>() {
            @Override
            public void onResultCallback(int code, List<ProductInfo> data) {
                if (200 == code && data != null) {
                    if (callback != null) {
                        callback.onResultCallback(200, data);
                    }
                } else {
                    SpLogger.debug("FamilyManager", "getProductInfos err:" + code + " retry:" + times);
                    if (times > 0) {
                        if (callback != null) {
                            callback.onResultCallback(-1, null);
                        }
                        SpLogger.debug("FamilyManager", "getProductInfos times>1,return -1");
                    } else {
                        loadProductInfos(times + 1, newProductIds, callback);
                    }
                }
            }
        });
    }

    /**
     * Returns false for the product ids listed below and true for every other id. buildBindDevices
     * skips the devices for which this returns false.
     */
    private static boolean isNotSystemError(int productId) {
        //这些产品ID不作为普通设备处理
        switch (productId) {
            case 1000:
            case 2600:
            case 2000:
            case 2001:
            case 2400:
            case 2401:
            case 2500:
            case 2501:
            case 2300:
            case 2301:
            case 2302:
            case 2303:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void setCallback(BooleanCallback stateListener) {
        if (stateListener == null) {
            return;
        }
        if (ListUtils.indexOf(stateListeners, stateListener) < 0) {
            this.stateListeners.add(new WeakReference<BooleanCallback>(stateListener));
        }
    }

    @Override
    public void setAutoRefresh(boolean isRefreshing) {
        for (int i = 0; i < stateListeners.size(); i++) {
            BooleanCallback callback = stateListeners.get(i).get();
            if (callback != null) {
                callback.onResult(isRefreshing);
            }
        }

    }

    @Override
    public void setMsgAlertLevel(String s, FamilyLevelSettingRequest request, final ResultCallback<Boolean> callback) {
        StringUtils.isEmpty(s);
        // A null request is rejected without a network call as (1001, null). The value is null
        // here rather than false, and the error is logged only when a callback exists.
        if (request == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
                SpLogger.logError("FamilyManager", "setFamilyMsgLevel req null:1001");
            }
            return;
        }

        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.setMsgLevel(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> result = response.body();
                    if (result != null && result.status == 200) {
                        callback.onResultCallback(200, true);
                    } else {
                        callback.onResultCallback(result != null ? result.status : response.code(), false);
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, false);
                }
            }
        });
    }

    @Override
    public void inviteUnregisteredMember(String scopeId, InviteUnregisteredReq request, final ResultCallback<Boolean> callback) {
        if (request == null) {
            if (callback != null) {
                callback.onResultCallback(1001, false);
                SpLogger.logError("FamilyManager", "inviteUnregisterMen req null:1001");
            }
            return;
        }

        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.inviteUnregisterMember(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> result = response.body();
                    if (result != null && result.status == 200) {
                        callback.onResultCallback(200, true);
                    } else {
                        callback.onResultCallback(result != null ? result.status : response.code(), false);
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, false);
                }
            }
        });
    }

    @Override
    public void getUnregisteredInvites(String scopeId, final int homeId, final ResultCallback<List<FamilyUnregisterInviteInfo>> callback) {
        StringUtils.isEmpty(scopeId);
        UnregisteredInviteRequest request = new UnregisteredInviteRequest(homeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.getInviteUnregisterMember(request).enqueue(new Callback<ApiResponse<List<FamilyUnregisterInviteInfo>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<FamilyUnregisterInviteInfo>>> call, Response<ApiResponse<List<FamilyUnregisterInviteInfo>>> response) {
                if (callback != null) {

                    ApiResponse<List<FamilyUnregisterInviteInfo>> result = response.body();

                    if (result != null && result.status == 200) {
                        callback.onResultCallback(200, result.result);
                    } else {
                        int error = result != null ? result.status : response.code();
                        callback.onResultCallback(error, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FamilyUnregisterInviteInfo>>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }

            }
        });
    }

    @Override
    public void cancelUnregisteredInvite(String scopeId, CancelInviteReq req, final ResultCallback<Boolean> callback) {
        if (req == null) {

            if (callback != null) {
                callback.onResultCallback(1001, false);
                SpLogger.logError("FamilyManager", "cancelInviteUnregisterMen req null:1001");
            }
            return;
        }

        StringUtils.isEmpty(scopeId);
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.cancelUnregisterInvite(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> result = response.body();
                    if (result != null && result.status == 200) {
                        callback.onResultCallback(200, true);
                    } else {
                        callback.onResultCallback(result != null ? result.status : response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, false);
                }
            }
        });
    }

    @Override
    public void getHomeEnvInfo(String scopeId, boolean reqWeatherInfo, boolean reqAirInfo, boolean reqLocationInfo, final ResultCallback<WeatherData> callback) {
        WeatherReq req = new WeatherReq();
        req.aqi = reqAirInfo ? 1 : 0;
        req.weather = reqWeatherInfo ? 1 : 0;
        req.location = reqLocationInfo ? 1 : 0;
        // The home id comes from FamilyStorage, not from a parameter, so this always asks about
        // the current family.
        req.home_id = FamilyStorage.getFamilyId();
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.getHomeEnvInfo(req).enqueue(new Callback<ApiResponse<WeatherData>>() {
            @Override
            public void onResponse(Call<ApiResponse<WeatherData>> call, Response<ApiResponse<WeatherData>> response) {
                if (callback != null) {
                    ApiResponse<WeatherData> result = response.body();
                    if (result != null && result.status == 200) {
                        callback.onResultCallback(200, result.result);
                    } else {
                        callback.onResultCallback(result != null ? result.status : response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<WeatherData>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, null);
                }
            }
        });
    }

    /**
     * Removes only the first match found by ListUtils.indexOf. setListener never stores a
     * second one anyway.
     */
    @Override
    public void removeListener(EventListener observer) {
        if (observer == null) {
            return;
        }

        int index = ListUtils.indexOf(deviceObservers, observer);
        if (index >= 0) {
            deviceObservers.remove(index);
        }
    }

    @Override
    public void postEvent(int what, Object obj) {
        for (int i = 0; i < deviceObservers.size(); i++) {
            EventListener observer = deviceObservers.get(i).get();
            if (observer != null) {
                observer.onResult(what, obj);
            }
        }
    }

    @Override
    public boolean hasHome(String scopeId) {
        boolean empty = TextUtils.isEmpty(scopeId);
        boolean found = false;
        if (!empty) {
            // The loop does not stop at the first match. The result is the same either way, since
            // found only ever goes from false to true.
            for (DeviceBase device : DeviceCenter.getInstance().getAllDevices()) {
                if (scopeId.equals(device.id)) {
                    found = true;
                }
            }
        }
        return found;
    }

    @Override
    public void setMemberRole(String scopeId, int homeId, int userId, String deviceId, int privilegeId, final ResultCallback<Boolean> callback) {
        StringUtils.isEmpty(scopeId);

        FamilyOperationRequest familyOperationRequest = new FamilyOperationRequest();
        familyOperationRequest.user_token = getUserToken();
        familyOperationRequest.home_id = homeId;
        familyOperationRequest.user_id = userId;
        //有设备ID和锁权限ID时才附带回调参数
        if (!TextUtils.isEmpty(deviceId) && privilegeId > 0) {
            familyOperationRequest.callback_params = new ArrayMap<>(2);
            familyOperationRequest.callback_params.put("dev_id", deviceId);
            familyOperationRequest.callback_params.put("lock_privil_id", privilegeId);
        }
        FamilyRetrofitApi api = ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.inviteMember(familyOperationRequest).enqueue(new Callback<ApiResponse<Void>>() {

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback != null) {
                    ApiResponse<Void> result = response.body();
                    if (result != null && result.status == 200) {
                        callback.onResultCallback(200, true);
                    } else {
                        callback.onResultCallback(result != null ? result.status : response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int error = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(error, false);
                }
            }
        });
    }

    @Override
    public void checkPhoneNumber(String scopeId, int homeId, String mobile, final ResultCallback<PhoneNumberStatus> callback) {
        StringUtils.isEmpty(scopeId);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("home_id", homeId + "");
        params.put("phone_number", mobile);
        FamilyRetrofitApi api = ServiceFactory.createTokenService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.getPhoneNumberStatus(params)
                .enqueue(new Callback<PhoneNumberStatus>() {

                    @Override
                    public void onResponse(Call<PhoneNumberStatus> call, Response<PhoneNumberStatus> response) {
                        if (callback != null) {
                            PhoneNumberStatus reslut = response.body();
                            // The HTTP code and body are passed straight through with no status
                            // check. A non-200 reply usually arrives with a null body.
                            callback.onResultCallback(response.code(), reslut);
                        }
                    }

                    @Override
                    public void onFailure(Call<PhoneNumberStatus> call, Throwable t) {
                        int error = HttpHelper.resolveErrorCode(t);
                        if (callback != null) {
                            callback.onResultCallback(error, null);
                        }
                    }
                });
    }

    @Override
    public void setEnabled(boolean isEnabled, final ResultCallback<Boolean> callback) {
        AiVoiceBoxRes req = new AiVoiceBoxRes();
        req.ai_voice_box = isEnabled ? 1 : 0;
        FamilyRetrofitApi api = ServiceFactory.createTokenService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.setVoiceSetting(req, FamilyStorage.getFamilyId())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (callback != null) {
                            callback.onResultCallback(response.code(), response.code() == 200);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        int error = HttpHelper.resolveErrorCode(t);
                        if (callback != null) {
                            callback.onResultCallback(error, false);
                        }
                    }
                });
    }

    @Override
    public void getVoiceSetting(final ResultCallback<AiVoiceBoxRes> callback) {
        FamilyRetrofitApi api = ServiceFactory.createTokenService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        api.getVoiceSetting(FamilyStorage.getFamilyId())
                .enqueue(new Callback<AiVoiceBoxRes>() {

                    @Override
                    public void onResponse(Call<AiVoiceBoxRes> call, Response<AiVoiceBoxRes> response) {
                        if (callback != null) {
                            AiVoiceBoxRes reslut = response.body();
                            callback.onResultCallback(response.code(), reslut);
                        }
                    }

                    @Override
                    public void onFailure(Call<AiVoiceBoxRes> call, Throwable t) {
                        int error = HttpHelper.resolveErrorCode(t);
                        if (callback != null) {
                            callback.onResultCallback(error, null);
                        }
                    }
                });
    }

    @Override
    public void clear() {
        GroupManager.getInstance().init(new FamilyIdProvider(), getDeviceManager());
    }
}
