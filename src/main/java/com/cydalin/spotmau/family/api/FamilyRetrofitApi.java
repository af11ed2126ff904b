/*
 * Declares the family and home HTTP endpoints as a Retrofit interface. Each method maps to one
 * path and HTTP verb and returns a Call, which sends nothing until it is executed or enqueued.
 * Most endpoints POST a bean from the bean package as the request body and wrap the reply in
 * ApiResponse. The /v5 endpoints instead use GET or PUT, with the home id in the path or
 * parameters in the query string, and return the bare payload. Every path starts with a slash, so
 * Retrofit resolves it against the host root instead of appending it to any path in the base URL.
 */
package com.cydalin.spotmau.family.api;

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
import com.cydalin.spotmau.family.bean.FamilyInvitesRequest;
import com.cydalin.spotmau.family.bean.FamilyListReq;
import com.cydalin.spotmau.family.bean.FamilyLevelSettingRequest;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyMembersReq;
import com.cydalin.spotmau.family.bean.FamilyOperationRequest;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.bean.HomeApplyRequest;
import com.cydalin.spotmau.family.bean.InviteUnregisteredReq;
import com.cydalin.spotmau.family.bean.PhoneNumberStatus;
import com.cydalin.spotmau.family.bean.SearchHomeRequest;
import com.cydalin.spotmau.family.bean.UnregisteredInviteRequest;
import com.cydalin.spotmau.family.bean.UserHomesRequest;
import com.cydalin.spotmau.family.bean.UserInvitesRequest;
import com.cydalin.spotmau.family.bean.WeatherData;
import com.cydalin.spotmau.family.bean.WeatherReq;

import app.net.http.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.PUT;

public interface FamilyRetrofitApi {
    /**
     * Takes CancelInviteRequest, while the V4 variant below takes the separate CancelInviteReq
     * type, so a body built for one cannot be passed to the other.
     */
    @POST("/home_manage/cancel_invite/")
    Call<ApiResponse<Void>> cancelInvite(@Body CancelInviteRequest cancelInviteRequest);

    @POST("/V4/home_manage/cancel_invite_unregister_member/")
    Call<ApiResponse<Void>> cancelUnregisterInvite(@Body CancelInviteReq cancelInviteReq);

    @POST("/home_manage/get_user_applys/")
    Call<ApiResponse<List<FamilyApply>>> getUserApplys(@Body FamilyListReq familyInfoListReq);

    @POST("/home_manage/set_msg_level/")
    Call<ApiResponse<Void>> setMsgLevel(@Body FamilyLevelSettingRequest familyLevelSettingRequest);

    @POST("/home/get_blacklist/")
    Call<ApiResponse<List<FamilyMemberInfo>>> getBlacklist(@Body FamilyMembersReq familyMembersReq);

    @POST("/home_manage/get_home_applys/")
    Call<ApiResponse<List<FamilyApplicant>>> getHomeApplys(@Body HomeApplyRequest homeApplyRequest);

    @POST("/home_manage/get_user_invites/")
    Call<ApiResponse<List<FamilyUserInvite>>> getUserInvites(@Body UserInvitesRequest userInvitesRequest);

    /**
     * Shares the FamilyInfoRequest body type with getBaseInfo, getInfo and createHome, so one bean
     * carries the fields for all four calls.
     */
    @POST("/home/get_base_info_by_device/")
    Call<ApiResponse<FamilyInfo>> getBaseInfoByDevice(@Body FamilyInfoRequest familyInfoRequest);

    @POST("/home/get_homes_by_user/")
    Call<ApiResponse<List<FamilyInfo>>> getHomesByUser(@Body UserHomesRequest userHomesRequest);

    @POST("/home_manage/get_invites/")
    Call<ApiResponse<List<FamilyInviteInfo>>> getInvites(@Body FamilyInvitesRequest familyInvitesRequest);

    @POST("/home_manage/join_apply/")
    Call<ApiResponse<Void>> joinApply(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/search/home/")
    Call<ApiResponse<FamilySearchInfo>> searchHome(@Body SearchHomeRequest searchHomeRequest);

    @POST("/V4/home_manage/get_invite_unregister_member/")
    Call<ApiResponse<List<FamilyUnregisterInviteInfo>>> getInviteUnregisterMember(@Body UnregisteredInviteRequest unregisteredInviteRequest);

    /**
     * Each map entry becomes one query parameter, and Retrofit rejects a null key or value. The
     * reply is parsed straight into PhoneNumberStatus, with no ApiResponse envelope.
     */
    @GET("/v5/bs/phone_number_status")
    Call<PhoneNumberStatus> getPhoneNumberStatus(@QueryMap Map<String, String> map);

    /**
     * The int argument replaces {homeId}, so home 42 requests /v5/cloud_store/profile/home/42. The
     * reply is read as a map of string keys to Long values.
     */
    @GET("/v5/cloud_store/profile/home/{homeId}")
    Call<Map<String, Long>> getCloudProfile(@Path("homeId") int i);

    /**
     * Declared to return ArrayList rather than List, unlike getBlacklist, which posts the same
     * FamilyMembersReq type.
     */
    @POST("/home/get_members/")
    Call<ApiResponse<ArrayList<FamilyMemberInfo>>> getMembers(@Body FamilyMembersReq familyMembersReq);

    @POST("/home/get_base_info/")
    Call<ApiResponse<FamilyInfo>> getBaseInfo(@Body FamilyInfoRequest familyInfoRequest);

    /**
     * FamilyOperationRequest is the shared body for most write calls from here on, and each call
     * fills only the fields its endpoint uses.
     */
    @POST("/home/delete_home/")
    Call<ApiResponse<Void>> deleteHome(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home/create/")
    Call<ApiResponse<FamilyInfo>> createHome(@Body FamilyInfoRequest familyInfoRequest);

    @POST("/home/delete_user/")
    Call<ApiResponse<Void>> deleteUser(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home/get_info/")
    Call<ApiResponse<FamilyInfo>> getInfo(@Body FamilyInfoRequest familyInfoRequest);

    @POST("/home/unbind_device/")
    Call<ApiResponse<Void>> unbindDevice(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home_manage/invite_member/")
    Call<ApiResponse<Void>> inviteMember(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home/add_black_user/")
    Call<ApiResponse<Void>> addBlackUser(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home/exit_home/")
    Call<ApiResponse<Void>> exitHome(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home/delete_black_user/")
    Call<ApiResponse<Void>> deleteBlackUser(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home/set_info/")
    Call<ApiResponse<Void>> setInfo(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home_manage/cancel_join_apply/")
    Call<ApiResponse<Void>> cancelJoinApply(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home_manage/audit_apply/")
    Call<ApiResponse<Void>> auditApply(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home_manage/audit_invite/")
    Call<ApiResponse<Void>> auditInvite(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/home/grant_home_perm/")
    Call<ApiResponse<Void>> grantHomePerm(@Body FamilyOperationRequest familyOperationRequest);

    /**
     * Posts to the same /home/set_info/ path with the same body type as setInfo, so both methods
     * send identical requests for identical arguments.
     */
    @POST("/home/set_info/")
    Call<ApiResponse<Void>> updateHomeInfo(@Body FamilyOperationRequest familyOperationRequest);

    @POST("/aqi/homeenvinfo/")
    Call<ApiResponse<WeatherData>> getHomeEnvInfo(@Body WeatherReq weatherReq);

    /**
     * Returns AiVoiceBoxRes directly, and setVoiceSetting PUTs that same type back to the same
     * path, so a fetched object can be changed and sent back.
     */
    @GET("/v5/voice/setting/home/{homeId}")
    Call<AiVoiceBoxRes> getVoiceSetting(@Path("homeId") int i);

    /**
     * Call<Void> makes Retrofit discard the response body, so only the HTTP status tells the
     * caller whether the update was accepted.
     */
    @PUT("/v5/voice/setting/home/{homeId}")
    Call<Void> setVoiceSetting(@Body AiVoiceBoxRes aiVoiceBoxRes, @Path("homeId") int i);

    /**
     * Pairs with getInviteUnregisterMember and cancelUnregisterInvite, which are the other V4
     * calls on unregistered-member invites.
     */
    @POST("/V4/home_manage/invite_unregister_member/")
    Call<ApiResponse<Void>> inviteUnregisterMember(@Body InviteUnregisteredReq inviteUnregisteredReq);

    /**
     * Items arrive as DeviceInfo, while FamilyService.getBindDevices delivers DeviceBase to its
     * callers.
     */
    @POST("/home/get_bind_devices/")
    Call<ApiResponse<List<DeviceInfo>>> getBindDevices(@Body FamilyDevicesReq familyDevicesReq);
}
