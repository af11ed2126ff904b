/*
 * Wraps the lock HTTP endpoints of LockApi in a process-wide singleton. Each public method builds
 * a fresh LockApi through ServiceFactory, enqueues one asynchronous Retrofit call and reports once
 * through a ResultCallback as a code plus a result. Privilege calls use a token service and
 * password calls use a signed service. Transport failures arrive as the code from
 * HttpHelper.resolveErrorCode with a null result. fetchDoorLockList turns each server privilege
 * record into the adapter model via convertToAdapterInfo. The adapterInfo field is a holder that
 * callers set and read; none of the network methods touch it.
 */
package com.cydalin.spotmau.dev.smartdoor;

import androidx.collection.ArrayMap;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.bean.BindingUserInfo;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockSetNicknameReq;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.lock.api.LockApi;
import com.cydalin.spotmau.dev.lock.callback.LockCallback;
import com.cydalin.spotmau.dev.lock.model.GeneratePwdReq;
import com.cydalin.spotmau.dev.lock.model.GeneratePwdRes;
import com.cydalin.spotmau.dev.lock.model.LockUserTemp;
import com.cydalin.spotmau.dev.lock.model.LockUserTempReq;
import com.cydalin.spotmau.util.UserSettings;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoorLockManager implements LockCallback {

    /**
     * Single slot shared by every caller of getInstance; getAdapterInfo returns whatever
     * setAdapterInfo stored last, and null until the first set.
     */
    private DLockAdapterInfo adapterInfo;

    private DoorLockManager() {
    }

    /**
     * Holder idiom: the instance is created when this nested class is first initialized, which
     * happens on the first getInstance call and, by JVM class-initialization rules, exactly once
     * even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final DoorLockManager instance = new DoorLockManager();
    }

    public static DoorLockManager getInstance() {
        return SingletonHolder.instance;
    }

    public DLockAdapterInfo getAdapterInfo() {
        return adapterInfo;
    }

    public void setAdapterInfo(DLockAdapterInfo info) {
        this.adapterInfo = info;
    }

    /**
     * Posts only dev_id to fetch the privilege records for one door. A null callback still sends
     * the request but drops the answer. On success the caller gets the HTTP code and a list of the
     * same length and order as the server list.
     */
    public void fetchDoorLockList(String userId, String doorId, final ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dev_id", doorId);

        LockApi api = ServiceFactory.createTokenService(LockApi.class, new RequestConfig.Builder().https(true).build());
        api.queryLockPrivileges(params).enqueue(new Callback<ArrayList<BluetoothDlockPriInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<BluetoothDlockPriInfo>> call, Response<ArrayList<BluetoothDlockPriInfo>> response) {
                if (callback != null) {
                    ArrayList<BluetoothDlockPriInfo> dLockList = response.body();
                    // Retrofit leaves the body null for a non-2xx reply or an empty body, so a
                    // 404, for example, reaches the caller as (404, null) rather than as an empty
                    // list.
                    if (dLockList == null) {
                        callback.onResultCallback(response.code(), null);
                        return;
                    }
                    ArrayList<DLockAdapterInfo> adapterInfoList = new ArrayList<>(dLockList.size());
                    for (BluetoothDlockPriInfo priInfo : dLockList) {
                        adapterInfoList.add(convertToAdapterInfo(priInfo));
                    }

                    callback.onResultCallback(response.code(), adapterInfoList);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BluetoothDlockPriInfo>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });

    }

    /**
     * Posts req to updateLockPrivileges and reads an avatar from the reply, which is a map keyed
     * by privilege id in string form.
     */
    public void fetchLockAvatar(final String userId, final LockUserTempReq req, final ResultCallback<String> callback) {
        LockApi api = ServiceFactory.createTokenService(LockApi.class, new RequestConfig.Builder().https(true).build());
        api.updateLockPrivileges(req).enqueue(new Callback<ArrayMap<String, LockUserTemp>>() {
            @Override
            public void onResponse(Call<ArrayMap<String, LockUserTemp>> call, Response<ArrayMap<String, LockUserTemp>> response) {
                ArrayMap<String, LockUserTemp> result = response.body();
                if (callback != null) {
                    // Only the first privilege in req is looked up, so req.privileges must hold at
                    // least one entry whenever a body arrives; lock_privil_id 42 gives the key
                    // "42". A missing body, key or entry yields a null avatar with the HTTP code.
                    LockUserTemp temp = result != null ? result.get(req.privileges.get(0).lock_privil_id + "") : null;
                    callback.onResultCallback(response.code(), temp != null ? temp.avatar : null);
                }
            }

            @Override
            public void onFailure(Call<ArrayMap<String, LockUserTemp>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Asks the server to encrypt plainPwd for deviceId, sending the stored user token. Only a
     * parsed body whose own status is 200 counts as success.
     */
    public void fetchEncryptedPassword(String userId, String deviceId, String plainPwd, final ResultCallback<String> callback) {
        GeneratePwdReq req = new GeneratePwdReq(deviceId, UserSettings.getUserToken(), plainPwd, null);
        LockApi api = ServiceFactory.createSignedService(LockApi.class, new RequestConfig.Builder().https(true).build());
        api.generatePwd(req).enqueue(new Callback<ApiResponse<GeneratePwdRes.GeneratePwdResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<GeneratePwdRes.GeneratePwdResult>> call, Response<ApiResponse<GeneratePwdRes.GeneratePwdResult>> response) {
                ApiResponse<GeneratePwdRes.GeneratePwdResult> res = response.body();
                if (callback != null) {
                    // A non-2xx HTTP reply and a body with any other status both collapse to -1,
                    // so the HTTP code is not passed on. A 200 status with no result still reports
                    // 200, with a null password.
                    if (res != null && res.status == 200) {
                        callback.onResultCallback(200,
                                res.result != null ? res.result.encry_password : null);
                    } else {
                        callback.onResultCallback(-1, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GeneratePwdRes.GeneratePwdResult>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Stores an encrypted password under pwdId by sending a DlockSetNicknameReq to setNickname.
     * The result is always null; code 200 signals success and any other reply gives -1.
     */
    public void updateLockPassword(String userId, String deviceId, int pwdId, String encryptedPwd, final ResultCallback<String> callback) {
        DlockSetNicknameReq req = new DlockSetNicknameReq(deviceId, UserSettings.getUserToken(), encryptedPwd, pwdId);
        LockApi api = ServiceFactory.createSignedService(LockApi.class, new RequestConfig.Builder().https(true).build());
        api.setNickname(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> res = response.body();
                if (callback != null) {
                    if (res != null && res.status == 200) {
                        callback.onResultCallback(200, null);
                    } else {
                        callback.onResultCallback(-1, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.resolveErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * Maps one server record onto a new DLockAdapterInfo; the local variable shadows the
     * adapterInfo field, which stays untouched. lock_privil_info must be non-null. The base, temp,
     * time and unlockMethod parts are written directly, so a new DLockAdapterInfo must already
     * have them.
     */
    private DLockAdapterInfo convertToAdapterInfo(BluetoothDlockPriInfo priInfo) {
        DLockAdapterInfo adapterInfo = new DLockAdapterInfo();
        adapterInfo.base.lock_id = priInfo.lock_privil_info.privil_id;

        // An empty or null server nickname leaves base.nickname as it was after construction.
        if (!TextUtils.isEmpty(priInfo.lock_privil_info.nick_name)) {
            adapterInfo.base.nickname = priInfo.lock_privil_info.nick_name;
        }

        adapterInfo.base.avatar = priInfo.lock_privil_info.avatar;
        adapterInfo.base.enable = priInfo.lock_privil_info.enable;
        adapterInfo.base.isHead = priInfo.lock_privil_info.admin_privil;
        adapterInfo.base.remoteLocking = priInfo.lock_privil_info.remote_unlock;
        adapterInfo.base.backLocking = priInfo.lock_privil_info.unlock_multi_lock;

        BindingUserInfo usr = priInfo.binding_user_info;
        if (usr != null) {
            // A null id counts as 0. Temp data is filled only when the user has a phone or a
            // positive id; in that case an id below 1 takes temp_phone from usr.phone.
            Long phone = usr.id != null ? usr.id : 0L;
            if (!TextUtils.isEmpty(usr.phone) || phone >= 1) {
                adapterInfo.temp.temp_name = usr.nick_name;
                adapterInfo.temp.temp_avatar = usr.avatar;
                if (phone < 1) {
                    adapterInfo.temp.temp_phone = priInfo.binding_user_info.phone;
                } else {
                    // ids of 11 or more digits are phone numbers
                    if (phone.toString().length() >= 11) {
                        // For example, id 10000000000 (11 digits) becomes temp_phone
                        // "10000000000", while id 12345 becomes temp_id 12345.
                        adapterInfo.temp.temp_phone = phone.toString();
                    } else {
                        adapterInfo.temp.temp_id = phone.intValue();
                    }
                }
            }
        }

        // auth_method 0, 1 and 2 select always, count-limited and time-bucket access. Any other
        // value leaves time.auth_type at its default.
        switch (priInfo.lock_privil_info.auth_method) {
            case 0:
                adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                break;

            case 1:
                adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
                adapterInfo.time.auth_count = priInfo.lock_privil_info.auth_count;
                break;

            case 2:
                adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                // auth_time_buckets must be non-null when auth_method is 2. Each bucket is cloned,
                // and the clone's begin and end are multiplied by 1000 in long arithmetic, so 3600
                // becomes 3600000 without int overflow.
                adapterInfo.time.auth_timeList = new ArrayList<>(priInfo.lock_privil_info.auth_time_buckets.size());
                for (DlockPrivilegeTimeInfo b : priInfo.lock_privil_info.auth_time_buckets) {
                    DlockPrivilegeTimeInfo timeInfo = b.clone();
                    timeInfo.begin_time = b.begin_time * 1000L;
                    timeInfo.end_time = b.end_time * 1000L;

                    adapterInfo.time.auth_timeList.add(timeInfo);
                    // weekday 7 is stored as 0
                    if (timeInfo.week_valid != null) {
                        // Only the first 7 is replaced, so [1, 7] becomes [1, 0]. The edit comes
                        // after the add but still shows in auth_timeList, because the list holds
                        // the same object.
                        int index = timeInfo.week_valid.indexOf(7);
                        if (index >= 0) {
                            timeInfo.week_valid.set(index, 0);
                        }
                    }
                }

                break;
        }

        // Each unlock list is built only from a non-null, non-empty source and keeps just the ids
        // in server order; otherwise the list stays as DLockAdapterInfo created it.
        if (priInfo.lock_privil_info.pwd_id != null && !priInfo.lock_privil_info.pwd_id.isEmpty()) {
            adapterInfo.unlockMethod.pwdList = new ArrayList(priInfo.lock_privil_info.pwd_id.size());
            for (DlockUserPrivilegeInfo.PwdInfo p : priInfo.lock_privil_info.pwd_id) {
                adapterInfo.unlockMethod.pwdList.add(p.id);
            }
        }

        if (priInfo.lock_privil_info.fp_id != null && !priInfo.lock_privil_info.fp_id.isEmpty()) {
            adapterInfo.unlockMethod.fpList = new ArrayList(priInfo.lock_privil_info.fp_id.size());
            for (DlockUserPrivilegeInfo.FingerInfo p : priInfo.lock_privil_info.fp_id) {
                adapterInfo.unlockMethod.fpList.add(p.id);
            }
        }

        if (priInfo.lock_privil_info.card_id != null && !priInfo.lock_privil_info.card_id.isEmpty()) {
            adapterInfo.unlockMethod.cardList = new ArrayList(priInfo.lock_privil_info.card_id.size());
            for (DlockUserPrivilegeInfo.CardInfo p : priInfo.lock_privil_info.card_id) {
                adapterInfo.unlockMethod.cardList.add(p.id);
            }
        }

        return adapterInfo;
    }
}
