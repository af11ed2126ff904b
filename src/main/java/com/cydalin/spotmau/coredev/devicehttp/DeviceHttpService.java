/*
 * Wraps the device-related cloud HTTP calls behind the CloudApi interface, each method building a
 * request, taking a Retrofit CloudService from ServiceFactory (signed or token-authenticated, HTTP
 * or HTTPS as set in its RequestConfig), enqueuing it asynchronously and reporting the outcome
 * through exactly one ResultCallback call of (code, value). A successful call reports 200 with its
 * payload; a rejected call reports the server envelope status when a body was parsed, else the
 * HTTP code; a transport failure reports the code that HttpHelper.resolveErrorCode derives from
 * the Throwable. Every callback call is null-guarded, so callers may pass null when they do not
 * need the result. The only state it touches outside a request is the user token read from
 * UserSettings and the serial that getDeviceToken caches on the DeviceBase it is given.
 */
package com.cydalin.spotmau.coredev.devicehttp;

import android.text.TextUtils;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.coredev.cloud.bean.PrivilegeUpdateReq;
import com.cydalin.spotmau.coredev.cloud.bean.RingCallConfig;
import com.cydalin.spotmau.coredev.cloud.bean.SetDeviceInfoReq;
import com.cydalin.spotmau.coredev.cloud.bean.TalkVoiceConfig;
import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeList;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeLogReq;
import com.cydalin.spotmau.coredev.provider.api.CloudApi;
import com.cydalin.spotmau.coredev.provider.api.CloudService;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.DevSnRequest;
import com.cydalin.spotmau.coredev.hal.attr.DevSnResponse;
import com.cydalin.spotmau.coredev.info.BindDeviceRequest;
import com.cydalin.spotmau.coredev.info.BindDeviceSnRequest;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfoRequest;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.util.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设备相关的云端HTTP接口
 */
public class DeviceHttpService implements CloudApi {

    /**
     * Sends the normalized message as the device's new name: a null normalized name or a null
     * device is answered with code 1001 and no request is made, otherwise a SetDeviceInfoReq is
     * posted over a signed, non-HTTPS service.
     */
    @Override
    public void sendDeviceCommand(Object tag, DeviceBase device, String message, final ResultCallback<String> callback) {
        String name=StringUtils.normalize(message);
        if(name==null||device==null){
            if(callback!=null) callback.onResultCallback(1001,null);
            return;
        }

        SpLogger.logDebug("DeviceHttpService", "modify name--#"+device.id+"-"+message);
        SetDeviceInfoReq req=new SetDeviceInfoReq();
        req.setDevice_id(device.id);
        req.setName(name);

        ServiceFactory.createSignedService(CloudService.class,new RequestConfig.Builder().https(false).build()).setDeviceInfo(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> apiResponse=response.body();
                // Success needs all three of HTTP 200, a parsed body and envelope status 200; on
                // failure the envelope status wins over the HTTP code, so HTTP 200 with status 403
                // reports 403, while HTTP 500 with no body reports 500.
                if (response.code() != 200 || apiResponse == null || apiResponse.status != 200){
                    if(callback!=null) callback.onResultCallback(apiResponse==null?response.code():apiResponse.status,null);
                }else {
                    if(callback!=null) callback.onResultCallback(200,null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                // No response arrived at all, so HttpHelper turns the Throwable into an int code
                // and the value is null.
                int errorCode = HttpHelper.resolveErrorCode(t);
                if (null != callback) callback.onResultCallback(errorCode, null);
            }
        });
    }

    /**
     * The reply is read as a bare RingCallConfig with no ApiResponse envelope, so HTTP 200 alone
     * means success and a null body is still passed on as 200 with null.
     */
    @Override
    public void getDeviceSettings(String deviceId,String type, final ResultCallback<RingCallConfig> callback){
        ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build())
                .getDeviceSettingsRaw(deviceId,type)
                .enqueue(new Callback<RingCallConfig>() {
                    @Override
                    public void onResponse(Call<RingCallConfig> call, Response<RingCallConfig> response) {
                        if (response.code() == 200) {
                            RingCallConfig result = response.body();
                            if (null != callback) callback.onResultCallback(200, result);
                        } else {
                            if (null != callback) callback.onResultCallback(response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<RingCallConfig> call, Throwable t) {
                        int errorCode = HttpHelper.resolveErrorCode(t);
                        if (null != callback) callback.onResultCallback(errorCode, null);
                    }
                });
    }

    /**
     * Always queries the "talk_voice" parameter group and hands back only its talk_voice map; HTTP
     * 200 with an empty body yields 200 with a null map rather than an error.
     */
    @Override
    public void getDeviceFlags(String deviceId,final ResultCallback<Map<String, Integer>> callback) {
        ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build())
                .getDeviceParams(deviceId, "talk_voice")
                .enqueue(new Callback<TalkVoiceConfig>() {
                    @Override
                    public void onResponse(Call<TalkVoiceConfig> call, Response<TalkVoiceConfig> response) {
                        if (response.code() == 200) {
                            TalkVoiceConfig result = response.body();
                            if (null != callback) callback.onResultCallback(200, result == null ? null : result.talk_voice);
                        } else {
                            if (null != callback) callback.onResultCallback(response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<TalkVoiceConfig> call, Throwable t) {
                        int errorCode = HttpHelper.resolveErrorCode(t);
                        if (null != callback) callback.onResultCallback(errorCode, null);
                    }
                });
    }

    @Override
    public void getDeviceBaseInfo(String device_id, final ResultCallback<DeviceBaseInfo> callback) {
        DeviceBaseInfoRequest req = new DeviceBaseInfoRequest();
        req.device_id = device_id;

        // Uses the same three-part success test as the rename call, then returns the envelope's
        // result field, which may itself be null.
        ServiceFactory.createSignedService(CloudService.class, new RequestConfig.Builder().https(true).build()).getBaseInfo(req).enqueue(new Callback<ApiResponse<DeviceBaseInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<DeviceBaseInfo>> call, Response<ApiResponse<DeviceBaseInfo>> response) {
                ApiResponse<DeviceBaseInfo> apiResponse = response.body();
                if (response.code() == 200 && null != apiResponse && apiResponse.status == 200) {
                    // Successful.
                    if (null != callback) callback.onResultCallback(200, apiResponse.result);
                } else {
                    // Error.
                    if (null != callback) callback.onResultCallback((null == apiResponse) ? response.code() : apiResponse.status, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<DeviceBaseInfo>> call, Throwable t) {
                int errorCode = HttpHelper.resolveErrorCode(t);
                if (null != callback) callback.onResultCallback(errorCode, null);
            }
        });
    }

    /**
     * A null request is answered with 1001 without any network call; tag is accepted but the
     * request goes out over a signed, non-HTTPS service regardless.
     */
    @Override
    public void fetchUpgradeLog(Object tag, DeviceUpgradeLogReq req,final ResultCallback<DeviceUpgradeList> callback) {
        if(req==null){
            if(callback!=null) callback.onResultCallback(1001,null);
            return;
        }

        ServiceFactory.createSignedService(CloudService.class,new RequestConfig.Builder().https(false).build()).getUpgradeLog(req).enqueue(new Callback<ApiResponse<DeviceUpgradeList>>() {
            @Override
            public void onResponse(Call<ApiResponse<DeviceUpgradeList>> call, Response<ApiResponse<DeviceUpgradeList>> response) {
                // Unlike the base-info call, the envelope status is not checked here: any HTTP 200
                // with a parsed body reports 200 with its result, which may be null.
                if (response.code() == 200 && response.body() != null) {
                    DeviceUpgradeList result = response.body().result;
                    if(callback!=null) callback.onResultCallback(200,result);
                } else {
                    // Error.
                    if(callback!=null) callback.onResultCallback(response.code(),null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<DeviceUpgradeList>> call, Throwable t) {
                int errorCode = HttpHelper.resolveErrorCode(t);
                if(callback!=null) callback.onResultCallback(errorCode,null);
            }
        });
    }

    /**
     * Returns the device serial, cached in device.devSn; device must be non-null because devSn is
     * read at once, and a fetch happens only when the cache is empty, exactly 20 characters long,
     * or the marker "SN_ERR".
     */
    @Override
    public void getDeviceToken(final DeviceBase device, final ResultCallback<String> callback){
        if(TextUtils.isEmpty(device.devSn) || (device.devSn.length()==20) || "SN_ERR".equals(device.devSn)) {
            SpLogger.logDebug("DeviceHttpService","start req device sn:"+device.id);
            DevSnRequest req = new DevSnRequest();
            req.device_id=device.id;
            ServiceFactory.createSignedService(CloudService.class,new RequestConfig.Builder().https(true).build()).getDeviceInfo(req).enqueue(new Callback<ApiResponse<DevSnResponse.DevSnInfo>>() {
                @Override
                public void onResponse(Call<ApiResponse<DevSnResponse.DevSnInfo>> call, Response<ApiResponse<DevSnResponse.DevSnInfo>> response) {
                    // A reply counts only if it is HTTP 200 and the envelope carries a result
                    // object; the envelope status is not consulted on this path.
                    if (response.code() == 200 && response.body() != null && response.body().result != null) {
                        DevSnResponse.DevSnInfo result = response.body().result;
                        // The cache never keeps "SN_ERR": it stores the fixed text "— —" instead,
                        // which is neither empty, 20 characters nor "SN_ERR", so the next call
                        // returns it without a new request, whereas this caller still receives the
                        // raw "SN_ERR".
                        if ("SN_ERR".equals(result.dev_sn)){
                            device.devSn = "— —";
                        } else {
                            device.devSn = result.dev_sn;
                        }

                        SpLogger.logDebug("DeviceHttpService","req device sn result:"+result.dev_sn);
                        if (null != callback) callback.onResultCallback(200,result.dev_sn);
                    } else {
                        // The error code is the envelope status when a body was parsed, else the
                        // HTTP code, and devSn is left unchanged so a later call retries.
                        if (null != callback) callback.onResultCallback(response.body() == null ? response.code() : response.body().status,null);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<DevSnResponse.DevSnInfo>> call, Throwable t) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    if(callback!=null) callback.onResultCallback(errorCode,null);
                }
            });

        } else {
            // Cache hit: the callback runs synchronously on the caller's thread before this method
            // returns, unlike every other path here.
            if (null != callback) callback.onResultCallback(200,device.devSn);
        }
    }

    /**
     * Binds the device to the current user by its serial; the Boolean is true only when a body was
     * parsed and its status is 200, so a null body gives (HTTP code, false) and a transport
     * failure gives (error code, false).
     */
    @Override
    public void checkDeviceBinding(String deviceId, String devSn, final ResultCallback<Boolean> callback) {
        BindDeviceSnRequest req = new BindDeviceSnRequest();
        req.user_token = UserSettings.getUserToken();
        req.device_id = deviceId;
        req.dev_sn = devSn;

        ServiceFactory.createSignedService(CloudService.class, new RequestConfig.Builder().https(true).build()).bindDeviceBySn(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> apiResponse = response.body();
                if (null != callback) callback.onResultCallback((null == apiResponse) ? response.code() : apiResponse.status, (null == apiResponse)?false:(apiResponse.status==200));
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                int errorCode = HttpHelper.resolveErrorCode(t);
                if (null != callback) callback.onResultCallback(errorCode, false);
            }
        });
    }

    /**
     * No success judgment is made here: the whole envelope, including its status and UserAccount
     * result, goes to the caller even when the status is not 200, so the caller must check it.
     */
    @Override
    public void bindDevice(String deviceId, int type, final ResultCallback<ApiResponse<UserAccount>> callback) {
        BindDeviceRequest req = new BindDeviceRequest(UserSettings.getUserToken(), deviceId, type);
        ServiceFactory.createSignedService(CloudService.class, new RequestConfig.Builder().https(true).build()).bindDeviceRequest(req).enqueue(new Callback<ApiResponse<UserAccount>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserAccount>> call, Response<ApiResponse<UserAccount>> response) {
                ApiResponse<UserAccount> apiResponse = response.body();
                if (null != callback) callback.onResultCallback((null == apiResponse) ? response.code() : apiResponse.status, apiResponse);

            }

            @Override
            public void onFailure(Call<ApiResponse<UserAccount>> call, Throwable t) {
                int errorCode = HttpHelper.resolveErrorCode(t);
                if (null != callback) callback.onResultCallback(errorCode, null);
            }
        });
    }

    /**
     * Fetches the device's cloud storage entries as a bare list; success is HTTP 200 alone and a
     * null body is passed through as 200 with null.
     */
    @Override
    public void getDeviceProfile(String deviceId,final ResultCallback<ArrayList<CloudStorageInfo>> callback) {
        ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build())
                .getDeviceProfile(deviceId).enqueue(new Callback<ArrayList<CloudStorageInfo>>() {
                @Override
                public void onResponse(Call<ArrayList<CloudStorageInfo>> call, Response<ArrayList<CloudStorageInfo>> response) {
                    if (response.code() == 200) {
                        ArrayList<CloudStorageInfo> result = response.body();
                        if (null != callback) callback.onResultCallback(200, result);
                    } else {
                        if (null != callback) callback.onResultCallback(response.code(), null);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<CloudStorageInfo>> call, Throwable t) {
                    int errorCode = HttpHelper.resolveErrorCode(t);
                    if (null != callback) callback.onResultCallback(errorCode, null);
                }
            });
    }

    /**
     * The reply has no body, so the HTTP code is the whole result and the value is always null.
     */
    @Override
    public void updateDeviceSettings(String deviceId, RingCallConfig settings, final ResultCallback<Void> callback) {
        ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build())
                .updateDeviceSettings(deviceId, settings)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.code() == 200) {
                            if (null != callback) callback.onResultCallback(200, null);
                        } else {
                            if (null != callback) callback.onResultCallback(response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        int errorCode = HttpHelper.resolveErrorCode(t);
                        if (null != callback) callback.onResultCallback(errorCode, null);
                    }
                });
    }

    /**
     * Writes one talk_voice flag and its type as two dotted keys in one request; for example
     * property "mute", value 1 and type 2 send {"talk_voice.mute": 1, "talk_voice.mute_type": 2}.
     */
    @Override
    public void updateDeviceInfo(String deviceId, String property, int value, int type, final ResultCallback<Void> callback) {
        CloudService cloudService = ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build());
        Map<String,Integer> map=new HashMap<String,Integer>();
        TalkVoiceConfig settings=new TalkVoiceConfig();
        map.put("talk_voice."+property,value);
        map.put("talk_voice."+property+"_type",type);
        settings.talk_voice=map;
        // Only the flat map is sent; the response has no body, so HTTP 200 is reported as success
        // and any other code is forwarded as is.
        cloudService.updateDeviceFlags(deviceId, map).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    if (null != callback) callback.onResultCallback(200, null);
                } else {
                    if (null != callback) callback.onResultCallback(response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int errorCode = HttpHelper.resolveErrorCode(t);
                if (null != callback) callback.onResultCallback(errorCode, null);
            }
        });
    }

    /**
     * Lists privileges for every member of the family; the HTTP code and body are forwarded
     * without a success check, so a non-2xx reply reaches the caller with that code and, under
     * Retrofit, a null list.
     */
    public void getMemberPrivileges(int familyId, final ResultCallback<ArrayList<MemberPrivilegeInfo>> callback) {
        ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build())
                .getPrivileges(familyId)
                .enqueue(new Callback<ArrayList<MemberPrivilegeInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<MemberPrivilegeInfo>> call, Response<ArrayList<MemberPrivilegeInfo>> response) {
                        if(callback!=null){
                            ArrayList<MemberPrivilegeInfo> privileges = response.body();
                            callback.onResultCallback(response.code(), privileges);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<MemberPrivilegeInfo>> call, Throwable t) {
                        int errorCode = HttpHelper.resolveErrorCode(t);
                        if (null != callback) callback.onResultCallback(errorCode, null);
                    }
                });
    }

    /**
     * With samll false the member_id is ignored and the family-wide overload answers; with samll
     * true only the privileges of member_id in that family are fetched.
     */
    @Override
    public void getMemberPrivileges(boolean samll, int familyId, int member_id, final ResultCallback<ArrayList<MemberPrivilegeInfo>> callback) {
        if(!samll){
            getMemberPrivileges(familyId,callback);
            return;
        }
        ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build())
                .getMemberPrivilege(familyId,member_id)
                .enqueue(new Callback<ArrayList<MemberPrivilegeInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<MemberPrivilegeInfo>> call, Response<ArrayList<MemberPrivilegeInfo>> response) {
                        if(callback!=null){
                            ArrayList<MemberPrivilegeInfo> privileges = response.body();
                            callback.onResultCallback(response.code(), privileges);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<MemberPrivilegeInfo>> call, Throwable t) {
                        int errorCode = HttpHelper.resolveErrorCode(t);
                        if (null != callback) callback.onResultCallback(errorCode, null);
                    }
                });
    }

    @Override
    public void setMemberPrivileges(int familyId, int userId, ArrayList<PrivilegeUpdateReq> list, final ResultCallback<Boolean> callback) {
        ServiceFactory.createTokenService(CloudService.class, new RequestConfig.Builder().https(true).build())
                .updateMemberPrivileges(list,familyId,userId)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The Boolean is simply whether the HTTP code is 200, so the caller gets
                        // both the raw code and a ready flag; a transport failure reports false,
                        // never null.
                        if (null != callback) callback.onResultCallback(response.code(),response.code()==200);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        int errorCode = HttpHelper.resolveErrorCode(t);
                        if (null != callback) callback.onResultCallback(errorCode, false);
                    }
                });
    }
}
