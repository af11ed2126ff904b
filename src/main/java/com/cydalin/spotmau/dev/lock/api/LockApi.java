/*
 * Retrofit declarations for the lock backend: set a nickname, generate an encrypted password, and
 * read or patch lock privileges. Each method returns an unexecuted Call, so the caller chooses
 * execute or enqueue.
 */
package com.cydalin.spotmau.dev.lock.api;

import androidx.collection.ArrayMap;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReq;
import com.cydalin.spotmau.dev.lock.model.GeneratePwdReq;
import com.cydalin.spotmau.dev.lock.model.GeneratePwdRes;
import com.cydalin.spotmau.dev.lock.model.LockUserTemp;
import com.cydalin.spotmau.dev.lock.model.LockUserTempReq;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Body;
import retrofit2.Call;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LockApi {

    @POST("/devbiz_lock/set_nickname/")
    Call<ApiResponse<Void>> setNickname(@Body DlockSetNicknameReq nicknameReq);

    @POST("/devbiz/generate_pwd/")
    Call<ApiResponse<GeneratePwdRes.GeneratePwdResult>> generatePwd(@Body GeneratePwdReq pwdReq);

    /**
     * PATCH and GET share one path; the PATCH reply is decoded as a string-keyed map of
     * LockUserTemp, and the GET reply as a plain list.
     */
    @PATCH("/v5/dev/lock_privilege")
    Call<ArrayMap<String, LockUserTemp>> updateLockPrivileges(@Body LockUserTempReq privilegeReq);

    /**
     * Each entry of the QueryMap becomes a URL query parameter.
     */
    @GET("/v5/dev/lock_privilege")
    Call<ArrayList<BluetoothDlockPriInfo>> queryLockPrivileges(@QueryMap Map<String, String> params);

}
