/*
 * Declares the Retrofit HTTP endpoints for door locks: binding and unbinding users, setting
 * nicknames, listing users and their privileges, checking binding, generating passwords, reading
 * unlock records, and reading or updating Bluetooth lock privileges. Each method returns an
 * unexecuted Retrofit Call that the caller must execute or enqueue. Paths begin with "/", so
 * Retrofit resolves them from the host root of the base URL.
 */
package com.cydalin.spotmau.dev.door.api;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockBindUserReq;
import com.cydalin.spotmau.dev.door.bean.DlockCheckBindRequest;
import com.cydalin.spotmau.dev.door.bean.DlockGeneratePwdRes;
import com.cydalin.spotmau.dev.door.bean.DlockLockUserIdRes;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReq;
import com.cydalin.spotmau.dev.door.bean.DlockSetPwdReq;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserTokenReq;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeItem;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeRequest;

import java.util.ArrayList;
import java.util.Map;

import androidx.collection.ArrayMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation from these annotations at runtime; nothing here holds state.
 */
public interface DoorlockService {

    /**
     * Bind, unbind and user listing all send the same DlockBindUserReq body. The Void payload
     * means success is read only from the ApiResponse envelope.
     */
    @POST("/devbiz_lock/bind_user/")
    Call<ApiResponse<Void>> bindUser(@Body DlockBindUserReq req);

    @POST("/devbiz_lock/unbind_user/")
    Call<ApiResponse<Void>> unbindUser(@Body DlockBindUserReq req);

    @POST("/devbiz_lock/set_nickname/")
    Call<ApiResponse<Void>> setNickname(@Body DlockSetNicknameReq req);

    @POST("/devbiz_lock/get_users/")
    Call<ApiResponse<ArrayList<DlockUserInfo>>> getUsers(@Body DlockBindUserReq req);

    /**
     * Unlike the other POST endpoints, this one sits under the /V4 path prefix.
     */
    @POST("/V4/devbiz_lock/get_user_privilege/")
    Call<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> getUserPrivilege(@Body DlockUserTokenReq req);

    /**
     * The payload type is the nested LockUserIdInfo rather than DlockLockUserIdRes itself.
     */
    @POST("/devbiz_lock/check_bind/")
    Call<ApiResponse<DlockLockUserIdRes.LockUserIdInfo>> checkBind(@Body DlockCheckBindRequest req);

    /**
     * This path is under /devbiz/ rather than /devbiz_lock/.
     */
    @POST("/devbiz/generate_pwd/")
    Call<ApiResponse<DlockGeneratePwdRes.GeneratePwdInfo>> generatePassword(@Body DlockSetPwdReq req);

    /**
     * The DoorlockRecordReq body selects which records come back as a list.
     */
    @POST("/devbiz_lock/get_unlock_record/")
    Call<ApiResponse<ArrayList<DoorlockRecord>>> getUnlockRecord(@Body DoorlockRecordReq req);

    /*更新蓝牙门锁权限*/
    @PATCH("/v5/dev/lock_privilege")
    Call<ArrayMap<String, LockPrivilegeItem>> updateLockPrivilege(@Body LockPrivilegeRequest req);

    /*获取蓝牙门锁权限*/
    @GET("/v5/dev/lock_privilege")
    Call<ArrayList<BluetoothDlockPriInfo>> getLockPrivilege(@QueryMap() Map<String, String> params);

    /*获取蓝牙门锁权限*/
    @GET("/v5/dev/lock_privilege")
    Call<ArrayList<BluetoothDlockPriInfo>> fetchLockPrivilege(@QueryMap() Map<String, String> params);
}
