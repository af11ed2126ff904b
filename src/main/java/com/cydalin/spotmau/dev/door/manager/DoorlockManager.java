/*
 * Wraps door-lock cloud requests in asynchronous Retrofit calls and reports each outcome to a
 * ResultCallback as a status code plus an optional result. Most methods build a request carrying
 * the current user token from UserSettings, send it through a signed HTTPS service and unwrap an
 * ApiResponse envelope. The privilege methods use a token service and read the bare response body
 * instead. loadUsers picks one of two user-list endpoints from the lock's CoAP version, and both
 * paths convert their records through convertPrivilege or convertUser, so callers receive the same
 * DLockAdapterInfo model. The one shared instance holds a single mutable field, info, which
 * callers set and read.
 */
package com.cydalin.spotmau.dev.door.manager;

import android.text.TextUtils;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.api.DoorlockService;
import com.cydalin.spotmau.dev.door.api2.DoorMarker;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockBindUserReq;
import com.cydalin.spotmau.dev.door.bean.DlockCheckBindRequest;
import com.cydalin.spotmau.dev.door.bean.DlockGeneratePwdRes;
import com.cydalin.spotmau.dev.door.bean.DlockLockUserIdRes;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReq;
import com.cydalin.spotmau.dev.door.bean.DlockSetPwdReq;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserTokenReq;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeItem;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeRequest;
import com.cydalin.spotmau.util.UserSettings;

import androidx.collection.ArrayMap;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * Instances come only from getInstance, because the constructor is private; every caller therefore
 * shares the same info field.
 */
public class DoorlockManager implements DoorMarker {

    /**
     * Holder idiom: SingletonHolder is loaded on the first call, and JVM class initialization
     * builds the instance exactly once, even when several threads make that first call together.
     */
    public static DoorlockManager getInstance() {
        return SingletonHolder.instance;
    }

    private DoorlockManager() {}

    private static class SingletonHolder {
        private static final DoorlockManager instance = new DoorlockManager();
    }

    /**
     * Posts the lock id and user token to the privilege endpoint. An envelope status of 200 passes
     * 200 and body.result, which may itself be null. Any other envelope status, or a missing body,
     * is reported as -1 rather than as the server's own code. Transport failures report the code
     * that HttpHelper derives from the throwable.
     */
    public void getUserPrivileges(String sender, String did, final ResultCallback<ArrayList<DlockUserPrivilegeInfo>> callback) {
        DlockUserTokenReq reqToken = new DlockUserTokenReq(did, UserSettings.getUserToken());
        // A new service is built for every call. enqueue returns at once, so this method returns
        // before any result arrives, and the outcome comes only through the callback.
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .getUserPrivilege(reqToken)
                .enqueue(new Callback<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> call, Response<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> response) {
                        ApiResponse<ArrayList<DlockUserPrivilegeInfo>> body = response.body();
                        // The callback is checked inside onResponse, so a null callback still
                        // sends the request; the reply is simply discarded.
                        if (callback != null) {
                            if (null != body && body.status == 200) {
                                ArrayList<DlockUserPrivilegeInfo> privileges = body.result;
                                callback.onResultCallback(200, privileges);
                            } else {
                                callback.onResultCallback(-1, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DlockUserPrivilegeInfo>>> call, Throwable t) {
                        if (callback != null) {
                            int status = HttpHelper.resolveErrorCode(t);
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Uses the same getUsers request as loadUserList, with -1 for both the user id and the times.
     * It returns the raw DlockUserInfo list without converting it, and on error it reports the
     * real status instead of -1.
     */
    @Deprecated
    public void getLockUserList(String sender, final String did, ResultCallback<ArrayList<DlockUserInfo>> callback) {
        DlockBindUserReq bindUserReq = new DlockBindUserReq(did, -1, -1, UserSettings.getUserToken());
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                 .getUsers(bindUserReq)
                .enqueue(new Callback<ApiResponse<ArrayList<DlockUserInfo>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Response<ApiResponse<ArrayList<DlockUserInfo>>> response) {
                        ApiResponse<ArrayList<DlockUserInfo>> body = response.body();
                        if (callback != null) {
                            if (null != body && body.status == 200) {
                                ArrayList<DlockUserInfo> users = body.result;
                                callback.onResultCallback(200, users);
                            } else {
                                // If the envelope parsed, its own non-200 status is reported. If
                                // it did not (Retrofit leaves body() null for a non-2xx reply),
                                // the HTTP code, such as 404, is reported instead.
                                callback.onResultCallback(body != null ? body.status : response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        if (callback != null) {
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }


    /**
     * Path that loadUsers takes for locks whose CoAP version is not 4. It fetches DlockUserInfo
     * records and turns each one into DLockAdapterInfo through convertUser.
     */
    private void loadUserList(String sender, final String did, final ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        DlockBindUserReq bindUserReq = new DlockBindUserReq(did, -1, -1, UserSettings.getUserToken());
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .getUsers(bindUserReq)
                .enqueue(new Callback<ApiResponse<ArrayList<DlockUserInfo>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Response<ApiResponse<ArrayList<DlockUserInfo>>> response) {
                        ApiResponse<ArrayList<DlockUserInfo>> body = response.body();
                        if (callback != null) {
                            // An empty user list is reported as 200 with null.
                            if (null != body && body.status == 200 && !ListUtils.isEmpty(body.result)) {
                                // The list is presized to the server count, and each record is
                                // converted in order, so the output order matches the server's
                                // order.
                                ArrayList<DLockAdapterInfo> users = new ArrayList<>(body.result.size());
                                for (DlockUserInfo userInfo : body.result ) {
                                    users.add(convertUser(userInfo));
                                }
                                callback.onResultCallback(200, users);
                            } else {
                                // Besides errors, this branch also handles a 200 with an empty or
                                // null list, so callers must null-check the list even when the
                                // code is 200.
                                callback.onResultCallback(body != null ? body.status : response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DlockUserInfo>>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        if (callback != null) {
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Asks the check-bind endpoint for the lock-side user id of the current token on this device.
     * A 200 envelope hands back result.lock_user_id; otherwise the envelope status or HTTP code is
     * passed on with null.
     */
    public void getLockUserId(String sender, String did, final ResultCallback<Integer> callback) {
        DlockCheckBindRequest req = new DlockCheckBindRequest(did, UserSettings.getUserToken());
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .checkBind(req)
                .enqueue(new Callback<ApiResponse<DlockLockUserIdRes.LockUserIdInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<DlockLockUserIdRes.LockUserIdInfo>> call, Response<ApiResponse<DlockLockUserIdRes.LockUserIdInfo>> response) {
                        ApiResponse<DlockLockUserIdRes.LockUserIdInfo> body = response.body();
                        if (callback != null) {
                            if (null != body && body.status == 200) {
                                callback.onResultCallback(200, body.result.lock_user_id);
                            } else {
                                callback.onResultCallback(body != null ? body.status : response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<DlockLockUserIdRes.LockUserIdInfo>> call, Throwable t) {
                        if (callback != null) {
                            int status = HttpHelper.resolveErrorCode(t);
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Precondition: did must name a device registered in DeviceCenter that is a DoorLock, because
     * the lookup is cast and dereferenced directly to read its CoAP version.
     */
    public void loadUsers(String sender, String did, ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        int ctrlVer = ((DoorLock) DeviceCenter.getInstance().getDevice(did)).getCoapVer();

        // CoAP version 4 locks use the privilege list API
        if (ctrlVer == 4) {
            loadUserListV4(sender, did, callback);
        } else {
            // Every version other than 4, lower or higher, takes the legacy getUsers route.
            loadUserList(sender, did, callback);
        }
    }

    /**
     * Sends dev_id as a parameter map through the token service. The reply is a bare list with no
     * envelope, so the HTTP code itself becomes the status: for example 200 with the converted
     * list, or the code with null when no body was parsed.
     */
    private void loadUserListV4(String sender, final String devId, final ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dev_id", devId);

        DoorlockService reLockApi = ServiceFactory.createTokenService(DoorlockService.class, new RequestConfig.Builder().https(true).build());
        reLockApi.fetchLockPrivilege(params)
                .enqueue(new Callback<ArrayList<BluetoothDlockPriInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<BluetoothDlockPriInfo>> call, Response<ArrayList<BluetoothDlockPriInfo>> response) {
                        if (callback != null) {
                            ArrayList<BluetoothDlockPriInfo> users = response.body();
                            if (null != users) {
                                ArrayList<DLockAdapterInfo> cusUsers = new ArrayList<>(users.size());
                                for (BluetoothDlockPriInfo userInfo : users ) {
                                    cusUsers.add(convertPrivilege(userInfo));
                                }
                                // Unlike loadUserList, an empty reply here gives an empty,
                                // non-null list, together with whatever HTTP code arrived.
                                callback.onResultCallback(response.code(), cusUsers);
                            } else {
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<BluetoothDlockPriInfo>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        if (null != callback) {
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Sends the same dev_id map as loadUserListV4 but to getLockPrivilege, and returns the raw
     * BluetoothDlockPriInfo list with the HTTP code, without converting it.
     */
    @Deprecated
    public void getPrivilegeUsers(String sender, String did, final ResultCallback<ArrayList<BluetoothDlockPriInfo>> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dev_id", did);

        DoorlockService reLockApi = ServiceFactory.createTokenService(DoorlockService.class, new RequestConfig.Builder().https(true).build());
        reLockApi.getLockPrivilege(params)
                .enqueue(new Callback<ArrayList<BluetoothDlockPriInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<BluetoothDlockPriInfo>> call, Response<ArrayList<BluetoothDlockPriInfo>> response) {
                        if (null != callback) {
                            ArrayList<BluetoothDlockPriInfo> users = response.body();
                            callback.onResultCallback(response.code(), users != null ? users : null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<BluetoothDlockPriInfo>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        if (null != callback) {
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Sends the request to updateLockPrivilege and reads back a map keyed by privilege id. It
     * reports the avatar of the first privilege in the request. Precondition: request.privileges
     * is non-empty, and the reply map holds an entry for that id.
     */
    public void getPrivilegeAvatar(String sender, LockPrivilegeRequest request, final ResultCallback<String> callback) {

        DoorlockService reLockApi = ServiceFactory.createTokenService(DoorlockService.class, new RequestConfig.Builder().https(true).build());
        reLockApi.updateLockPrivilege(request)
                .enqueue(new Callback<ArrayMap<String, LockPrivilegeItem>>() {
                    @Override
                    public void onResponse(Call<ArrayMap<String, LockPrivilegeItem>> call, Response<ArrayMap<String, LockPrivilegeItem>> response) {
                        if (null != callback) {
                            ArrayMap<String, LockPrivilegeItem> users = response.body();
                            // The key is built by string concatenation, so lock_privil_id 12 looks
                            // up the entry "12".
                            callback.onResultCallback(response.code(), users != null ? users.get("" + request.privileges.get(0).lock_privil_id).avatar : null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayMap<String, LockPrivilegeItem>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        if (null != callback) {
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Sends a bindUser request carrying the lock user id and the times value. The result argument
     * is always null, so callers learn only the status.
     */
    public void updateUserAuthTimes(String sender, String did, int id, int times, final ResultCallback<String> callback) {
        DlockBindUserReq bindUserReq = new DlockBindUserReq(did, id, times, UserSettings.getUserToken());
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .bindUser(bindUserReq)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> body = response.body();
                        // When the body is missing, the HTTP code is passed on instead.
                        if (callback != null) {
                            callback.onResultCallback(body != null ? body.status : response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        callback.onResultCallback(status, null);
                    }
                });
    }

    /**
     * Sends an unbindUser request for lock user id, with times fixed at -1. As in
     * updateUserAuthTimes, only a status is reported, never a result.
     */
    public void setUserAuthType(String sender, String did, int id, final ResultCallback<String> callback) {
        DlockBindUserReq bindUserReq = new DlockBindUserReq(did, id, -1, UserSettings.getUserToken());
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .unbindUser(bindUserReq)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> body = response.body();
                        // When the body is missing, the HTTP code is passed on instead.
                        if (callback != null) {
                            callback.onResultCallback(body != null ? body.status : response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        callback.onResultCallback(status, null);
                    }
                });
    }

    /**
     * Sends nencryption in a DlockSetPwdReq whose last field is null. A 200 envelope yields
     * encry_password, or null if the envelope has no result, so a 200 does not guarantee a
     * password.
     */
    public void generatePassword(String sender, String did, String nencryption, final ResultCallback<String> callback) {
        DlockSetPwdReq req = new DlockSetPwdReq(did, UserSettings.getUserToken(), nencryption, null);
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .generatePassword(req)
                .enqueue(new Callback<ApiResponse<DlockGeneratePwdRes.GeneratePwdInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<DlockGeneratePwdRes.GeneratePwdInfo>> call, Response<ApiResponse<DlockGeneratePwdRes.GeneratePwdInfo>> response) {
                        SpLogger.logDebug("DoorlockManager", "reqGenerateDevPwd:");
                        ApiResponse<DlockGeneratePwdRes.GeneratePwdInfo> body = response.body();
                        if (callback != null) {
                            if (null != body && body.status == 200) {
                                callback.onResultCallback(200, body.result != null ? body.result.encry_password : null);
                            } else {
                                callback.onResultCallback(body != null ? body.status : response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<DlockGeneratePwdRes.GeneratePwdInfo>> call, Throwable t) {
                        int status = HttpHelper.resolveErrorCode(t);
                        SpLogger.logError("DoorlockManager", "reqGenerateDevPwd err:" + status);
                        if (callback != null) {
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Carries one DLockAdapterInfo between callers through setInfo and getInfo. Because the
     * manager is a singleton, each setInfo replaces the value for every caller.
     */
    private DLockAdapterInfo info;

    public DLockAdapterInfo getInfo() {
        return info;
    }

    public void setInfo(DLockAdapterInfo info) {
        this.info = info;
    }

    /**
     * Maps one CoAP-4 privilege record into the adapter model in four steps: base fields, the
     * bound temporary person, the authorization type, and the ids of each unlock method. Each call
     * builds a fresh DLockAdapterInfo, so results never share state.
     */
    private DLockAdapterInfo convertPrivilege(BluetoothDlockPriInfo priInfo) {
        DLockAdapterInfo info = new DLockAdapterInfo();
        // 基本信息
        info.base.lock_id = priInfo.lock_privil_info.privil_id;
        // An empty or null nick_name is skipped, so base.nickname keeps whatever default a new
        // DLockAdapterInfo holds.
        if (!TextUtils.isEmpty(priInfo.lock_privil_info.nick_name)) {
            info.base.nickname = priInfo.lock_privil_info.nick_name;
        }
        info.base.avatar = priInfo.lock_privil_info.avatar;
        info.base.enable = priInfo.lock_privil_info.enable;
        info.base.isHead = priInfo.lock_privil_info.admin_privil;

        info.base.remoteLocking = priInfo.lock_privil_info.remote_unlock;

        info.base.backLocking = priInfo.lock_privil_info.unlock_multi_lock;

        // 临时人员信息
        if (null != priInfo.binding_user_info) {
            Long uid = priInfo.binding_user_info.id;
            // The bound person is taken only if there is a phone or an id of at least 1. An id
            // below 1 stores the phone. An id of 11 or more digits, such as 12345678901, is stored
            // as the string temp_phone. A shorter id, such as 42, becomes temp_id 42.
            if ((!TextUtils.isEmpty(priInfo.binding_user_info.phone)) || uid >= 1) {
                info.temp.temp_name = priInfo.binding_user_info.nick_name;
                info.temp.temp_avatar = priInfo.binding_user_info.avatar;

                if (uid < 1) {
                    info.temp.temp_phone = priInfo.binding_user_info.phone;
                } else {
                    if (uid.toString().length() >= 11) {
                        info.temp.temp_phone = uid.toString();
                    } else {
                        info.temp.temp_id = uid.intValue();
                    }
                }
            }
        }

        // 授权类型
        switch (priInfo.lock_privil_info.auth_method) {
            case 0:
                info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                break;
            case 1:
                info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                info.time.auth_count = priInfo.lock_privil_info.auth_count;
                break;
            case 2:
                info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                info.time.auth_timeList = new ArrayList<>(priInfo.lock_privil_info.auth_time_buckets.size());
                for (DlockPrivilegeTimeInfo timeInfo: priInfo.lock_privil_info.auth_time_buckets) {
                    // Scaling is applied to the value returned by clone, and that value is what
                    // enters auth_timeList.
                    DlockPrivilegeTimeInfo temp = timeInfo.clone();
                    // Both ends are multiplied by 1000, so a begin_time of 60 becomes 60000.
                    temp.begin_time = timeInfo.begin_time * 1000;
                    temp.end_time = timeInfo.end_time * 1000;
                    info.time.auth_timeList.add(temp);
                    if (null != temp.week_valid) {
                        // Only the first 7 is rewritten to 0, because indexOf finds one position:
                        // [1, 7, 7] becomes [1, 0, 7].
                        int idx = temp.week_valid.indexOf(7);
                        if (idx >= 0) {
                            temp.week_valid.set(idx, 0);
                        }
                    }

                }
                break;
            default:
                break;
        }

        // 开锁方式
        if (null != priInfo.lock_privil_info.pwd_id && !priInfo.lock_privil_info.pwd_id.isEmpty()) {
            info.unlockMethod.pwdList = new ArrayList<>(priInfo.lock_privil_info.pwd_id.size());
            for (DlockUserPrivilegeInfo.PwdInfo item : priInfo.lock_privil_info.pwd_id) {
                info.unlockMethod.pwdList.add(item.id);
            }
        }
        if (null != priInfo.lock_privil_info.fp_id && !priInfo.lock_privil_info.fp_id.isEmpty()) {
            info.unlockMethod.fpList = new ArrayList<>(priInfo.lock_privil_info.fp_id.size());
            for (DlockUserPrivilegeInfo.FingerInfo item : priInfo.lock_privil_info.fp_id ) {
                info.unlockMethod.fpList.add(item.id);
            }
        }
        if (priInfo.lock_privil_info.card_id != null && !priInfo.lock_privil_info.card_id.isEmpty()) {
            info.unlockMethod.cardList = new ArrayList<>(priInfo.lock_privil_info.card_id.size());
            for (DlockUserPrivilegeInfo.CardInfo item : priInfo.lock_privil_info.card_id) {
                info.unlockMethod.cardList.add(item.id);
            }
        }

        return info;
    }

    /**
     * 老用户信息转新模型
     */
    private DLockAdapterInfo convertUser(DlockUserInfo userInfo) {
        // Builds the same adapter model from an older user record. Fields the old record lacks are
        // given fixed values: avatar null, and enable and remoteLocking true.
        DLockAdapterInfo info = new DLockAdapterInfo();
        // 基本信息
        info.base.lock_id = userInfo.user_id;
        // User id 1 is the only one marked as head.
        info.base.isHead = userInfo.user_id == 1;
        info.base.nickname = userInfo.nickname;
        info.base.avatar = null;
        info.base.enable = true;
        info.base.remoteLocking = true;
        // unlock_multi_lock is boxed and may be null. Null, or any value but 1, gives false.
        info.base.backLocking = userInfo.unlock_multi_lock != null && userInfo.unlock_multi_lock == 1;
        // The L suffix makes this a long multiplication: a ctime of 1700000000 becomes
        // 1700000000000 instead of wrapping around as an int product would.
        info.base.cTime = userInfo.ctime * 1000L;

        // 绑定的人员信息
        if (userInfo.bind_user_id > 0) {
            info.bind.bind_name = userInfo.bind_username;
            info.bind.bind_id = userInfo.bind_user_id;
            info.bind.bind_phone = userInfo.bind_user_phone;
            info.bind.bind_email = userInfo.bind_user_email;
            info.bind.bind_avatar = userInfo.bind_avatar;
            info.bind.bind_avatarMd5 = userInfo.bind_md5_file;
        }

        // 授权类型
        if (userInfo.count == 0) {
            info.time.auth_count = null;
            info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
            if (userInfo.start_time >= 0 || userInfo.end_time >= 0) {
                info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                info.time.auth_timeList = new ArrayList<>(1);
                DlockPrivilegeTimeInfo buckets = new DlockPrivilegeTimeInfo();
                buckets.begin_time = userInfo.start_time * 1000L;
                buckets.end_time = userInfo.end_time * 1000L;
                info.time.auth_timeList.add(buckets);
            }
        } else {
            info.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
            // A non-zero count gives COUNT, but auth_count is not the count itself: it is 0 when
            // status is 0 and 1 for any other status.
            info.time.auth_count = userInfo.status == 0 ? 0 : 1;
        }

        // 开锁方式
        if (userInfo.pwd_count > 0 ) {
            info.unlockMethod.pwdList = new ArrayList<>(1);
            info.unlockMethod.pwdList.add(1);
        }
        if (userInfo.fingp_count > 0) {
            // The list is sized by fingp_count, but it is filled only from positive slots. For
            // example, fp1=5, fp2=0 and fp3=2 give [1, 3].
            info.unlockMethod.fpList = new ArrayList<>(userInfo.fingp_count);
            if (userInfo.fp1 > 0) {
                info.unlockMethod.fpList.add(1);
            }
            if (userInfo.fp2 > 0) {
                info.unlockMethod.fpList.add(2);
            }
            if (userInfo.fp3 > 0) {
                info.unlockMethod.fpList.add(3);
            }
        }
        if (userInfo.mc_count > 0) {
            info.unlockMethod.cardList = new ArrayList<>(1);
            info.unlockMethod.cardList.add(1);
        }

        return info;
    }



    /**
     * Sends recordReq unchanged. As in getUserPrivileges, every non-200 outcome that still
     * produces a response is reported as -1, while transport failures keep HttpHelper's code.
     */
    public void getRecords(Object sender, DoorlockRecordReq recordReq, final ResultCallback<ArrayList<DoorlockRecord>> callback) {
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .getUnlockRecord(recordReq)
                .enqueue(new Callback<ApiResponse<ArrayList<DoorlockRecord>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ArrayList<DoorlockRecord>>> call, Response<ApiResponse<ArrayList<DoorlockRecord>>> response) {
                        ApiResponse<ArrayList<DoorlockRecord>> body = response.body();
                        if (callback != null) {
                            if (null != body && body.status == 200) {
                                ArrayList<DoorlockRecord> records = body.result;
                                callback.onResultCallback(200, records);
                            } else {
                                callback.onResultCallback(-1, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ArrayList<DoorlockRecord>>> call, Throwable t) {
                        if (callback != null) {
                            int status = HttpHelper.resolveErrorCode(t);
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }

    /**
     * Sends a setNickname request naming lock user_id and the new nickname. Only a status comes
     * back: the envelope status when a body parsed, otherwise the HTTP code.
     */
    public void addUnlockMethod(String sender, String did, int user_id, String nickname, final ResultCallback<String> callback) {
        DlockSetNicknameReq nicknameReq = new DlockSetNicknameReq(did, UserSettings.getUserToken(), nickname, user_id);
        ServiceFactory.createSignedService(DoorlockService.class, new RequestConfig.Builder().https(true).build())
                .setNickname(nicknameReq)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> body = response.body();
                        if (callback != null) {
                            callback.onResultCallback(body != null ? body.status : response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        if (callback != null) {
                            int status = HttpHelper.resolveErrorCode(t);
                            callback.onResultCallback(status, null);
                        }
                    }
                });
    }
}
