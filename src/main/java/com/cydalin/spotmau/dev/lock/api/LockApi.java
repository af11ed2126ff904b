package com.cydalin.spotmau.dev.lock.api;

import a.a.a_2;

import app.net.http.model.ApiResponse;

import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReq;
import com.cydalin.spotmau.dev.lock.model.GeneratePwdReq;
import com.cydalin.spotmau.dev.lock.model.GeneratePwdRes;
import com.cydalin.spotmau.dev.lock.model.LockUserTemp;
import com.cydalin.spotmau.dev.lock.model.LockUserTempReq;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.v.k;
import retrofit2.v.l;
import retrofit2.v.r;

public interface LockApi {

    /**
     * Endpoints for lock nickname, one-off password and privilege calls; each method returns a
     * Retrofit Call that the caller must execute or enqueue.
     */
    @l("/devbiz_lock/set_nickname/")
    Call<ApiResponse<Void>> setNickname(@retrofit2.v.a_2 DlockSetNicknameReq nicknameReq);

    @l("/devbiz/generate_pwd/")
    Call<ApiResponse<GeneratePwdRes.GeneratePwdResult>> generatePwd(@retrofit2.v.a_2 GeneratePwdReq pwdReq);

    /**
     * The update and query privilege calls share this path and differ only in method annotation
     * and how parameters are passed.
     */
    @k("/v5/dev/lock_privilege")
    Call<a_2<String, LockUserTemp>> updateLockPrivileges(@retrofit2.v.a_2 LockUserTempReq privilegeReq);

    /**
     * Every entry in the params map is sent as a separate query parameter.
     */
    @retrofit2.v.e("/v5/dev/lock_privilege")
    Call<ArrayList<BluetoothDlockPriInfo>> queryLockPrivileges(@r Map<String, String> params);

}
