/*
 * Retrofit declarations of the device cloud HTTP endpoints; each method only builds a Call, and
 * nothing is sent until that Call is executed or enqueued. The older endpoints POST a request
 * object as the body and wrap the answer in ApiResponse. The /v5 endpoints take path and query
 * parameters and return the bare body type. Every path starts with a slash, so Retrofit resolves
 * it against the host root of the base URL and drops any path segment the base URL has.
 */
package com.cydalin.spotmau.coredev.provider.api;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeList;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeLogReq;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.coredev.cloud.bean.PrivilegeUpdateReq;
import com.cydalin.spotmau.coredev.cloud.bean.RingCallConfig;
import com.cydalin.spotmau.coredev.cloud.bean.SetDeviceInfoReq;
import com.cydalin.spotmau.coredev.cloud.bean.TalkVoiceConfig;
import com.cydalin.spotmau.coredev.bluetooth.bean.GeneratePwdRequest;
import com.cydalin.spotmau.coredev.bluetooth.bean.GeneratePwdResponse;
import com.cydalin.spotmau.coredev.hal.attr.DevSnRequest;
import com.cydalin.spotmau.coredev.hal.attr.DevSnResponse;
import com.cydalin.spotmau.coredev.info.BindDeviceRequest;
import com.cydalin.spotmau.coredev.info.BindDeviceSnRequest;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfoRequest;
import com.cydalin.spotmau.coredev.info.UserAccount;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.Map;

/**
 * 设备相关的HTTP OPEN API
 */
public interface CloudService {

    /**
     * 设备绑定
     * @param request
     * @return Call<ApiResponse<UserAccount>>
     */
    @POST("/home/bind_device/")
    Call<ApiResponse<UserAccount>> bindDeviceRequest(
            @Body BindDeviceRequest request
    );


    /**
     * 按sn方式绑定设备。
     * @param request
     * @return Call<ApiResponse<Void>>
     */
    @POST("/home/bind_device_sn/")
    Call<ApiResponse<Void>> bindDeviceBySn(
            @Body BindDeviceSnRequest request
    );

    /**
     * 获取设备基本信息
     * @param request
     * @return
     */
    @POST("/device/get_base_info/")
    Call<ApiResponse<DeviceBaseInfo>> getBaseInfo(
            @Body DeviceBaseInfoRequest request
    );

    /**
     * 生成设备token。
     * @param request
     * @return
     */
    @POST("/devbiz/generate_pwd/")
    Call<ApiResponse<GeneratePwdResponse.GeneratePwdData>> generatePwd(
            @Body GeneratePwdRequest request);

    /**
     * 云端加载历史升级记录。
     * @param request
     * @return
     */
    @POST("/device/get_upgrade_log/")
    Call<ApiResponse<DeviceUpgradeList>> getUpgradeLog(
            @Body DeviceUpgradeLogReq request
    );

    /**
     * 设置设备信息
     * @param request
     * @return
     */
    @POST("/device/set_info/")
    Call<ApiResponse<Void>> setDeviceInfo(
            @Body SetDeviceInfoReq request
    );

    /**
     * 从云端获取设备基本信息
     * @param request
     * @return
     */
    @POST("/device/get_info/")
    Call<ApiResponse<DevSnResponse.DevSnInfo>> getDeviceInfo(
            @Body DevSnRequest request
    );

    @GET("/v5/cloud_store/profile/device")
    Call<ArrayList<CloudStorageInfo>> getDeviceProfile(
        @Query("device_id") String devid
    );

    /**
     * Same URL and method as updateDeviceFlags; the two differ only in body type. A Call<Void> has
     * no body to read, so success is judged by the HTTP status alone.
     */
    @POST("/v5/dev/setting/mdb/{device_id}")
    Call<Void> updateDeviceSettings(
            @Path("device_id") String devid,
            @Body RingCallConfig config
    );

    /**
     * getDeviceParams and getDeviceSettingsRaw use the same GET URL; only the declared return type
     * decides whether the body is read as TalkVoiceConfig or RingCallConfig.
     */
    @GET("/v5/dev/setting/mdb/{device_id}")
    Call<TalkVoiceConfig> getDeviceParams(
            @Path("device_id") String devid,
            @Query("params") String params
    );

    @GET("/v5/dev/setting/mdb/{device_id}")
    Call<RingCallConfig> getDeviceSettingsRaw(
            @Path("device_id") String devid,
            @Query("params") String params
    );

    // 更新设备标记位。
    @POST("/v5/dev/setting/mdb/{device_id}")
    Call<Void> updateDeviceFlags(
            @Path("device_id") String devid,
            @Body Map<String, Integer> flags
    );


    /**
     * The body parameter comes first, which Retrofit accepts; only the annotations, not the
     * parameter order, shape the request.
     */
    @PUT("/v5/device/privilege/{homeId}/{userId}")
    Call<Void> updateMemberPrivileges(
            @Body ArrayList<PrivilegeUpdateReq> req,
            @Path("homeId") int homeId,
            @Path("userId") int userId
    );

    /**
     * Same resource as getMemberPrivilege below, without the userId segment.
     */
    @GET("/v5/device/privilege/{homeId}")
    Call<ArrayList<MemberPrivilegeInfo>> getPrivileges(
            @Path("homeId") int homeId
    );

    /**
     * Path values are filled into the URL, so homeId 12 and userId 7 give
     * /v5/device/privilege/12/7.
     */
    @GET("/v5/device/privilege/{homeId}/{userId}")
    Call<ArrayList<MemberPrivilegeInfo>> getMemberPrivilege(
            @Path("homeId") int homeId,
            @Path("userId") int userId
    );
}
