/*
 * Implements a door lock variant that sends each operation as a device command built by
 * getCoapApi(), with the stored admin password field attached. Most user and privilege changes
 * first pass the user-supplied secret through DoorlockManager.generatePassword. The command goes
 * out only when that asynchronous call returns 200 with a value; otherwise the result code goes
 * back to the caller. Card, fingerprint and password-user enrollment share sendAddUserCommand,
 * which builds a CON command with a 40 * 1000 reply wait and reports the new user id.
 * verifyPassword keeps the stored password and userIndex in step with reply codes.
 */
package com.cydalin.spotmau.dev.door;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.bean.CardUserInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockPrivilegeBaseInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.bean.FingerprintUserInfo;
import com.cydalin.spotmau.dev.door.bean.PasswordUserInfo;
import com.cydalin.spotmau.dev.door.bean.UserIdResult;
import com.cydalin.spotmau.dev.door.bean.UserPrivilegeInfo;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;

public class AutoDoorLock extends DoorLock {
    public AutoDoorLock(String devId, int proId, CategoryType categoryType) {
        super(devId, proId, categoryType);
    }

    @Override
    public void verifyCode(String code, ResultCallback<String> callback) {
        // Delegates to verifyPassword with admin index fixed at 1, so the password and userIndex
        // updates made there apply here too.
        verifyPassword(1, code, callback);
    }

    @Override
    public void startCardEnrollment(int workStatus, ResultCallback<Integer> callback) {
        CardUserInfo card = new CardUserInfo();
        // This timeout travels in the payload; the command's own reply wait and TTL are set
        // separately in sendAddUserCommand to 40 * 1000.
        card.timeout = 30;
        // Carries the stored admin password field, which verifyPassword sets or clears depending
        // on the reply code.
        card.pwd = password;
        sendAddUserCommand(card, "ctrl/add_card_user", callback);
    }

    @Override
    public void startFingerprintEnrollment(int fpId, ResultCallback<Integer> callback) {
        // Clamps the slot to 1..3; anything else, such as 0, -2 or 4, becomes 1.
        fpId = fpId > 0 && fpId <= 3 ? fpId : 1;
        FingerprintUserInfo fingerprintUserInfo = new FingerprintUserInfo();
        fingerprintUserInfo.fp_id = fpId;
        fingerprintUserInfo.timeout = 30;
        fingerprintUserInfo.pwd = password;
        sendAddUserCommand(fingerprintUserInfo, "ctrl/add_fp_user", callback);
    }

    @Override
    public void verifyPassword(int adminIndex, String pwd, final ResultCallback<String> callback) {
        // Wraps the caller's callback so the reply code updates shared state before the caller
        // sees the result.
        super.verifyPassword(adminIndex, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int result, String s) {
                // On 200 the returned string is stored through setPassword, and later commands in
                // this class send it as their admin password.
                if (200 == result) {
                    setPassword(s);
                }
                // 518 clears the stored password and 522 resets userIndex to -1. The three checks
                // are independent, and afterwards the caller's callback, if any, gets the
                // unchanged code and string.
                if (518 == result) {
                    setPassword(null);
                }
                if (522 == result) {
                    userIndex = -1;
                }
                if (null != callback) {
                    callback.onResultCallback(result, s);
                }
            }
        });
    }

    @Override
    public void queryInfoByString(String code, final ResultCallback<JsonPayload2> callback) {
        // The code is encrypted first; only a 200 with non-null output leads to the
        // coercion-password command, which receives both the plain and the encrypted form.
        DoorlockManager.getInstance().generatePassword(null, id, code, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String s) {
                if (200 == i && s != null) {
                    sendCoercionPassword(code, s, callback);
                } else {
                    if (null != callback) {
                        // Any failure forwards the generatePassword result code with a null
                        // payload.
                        callback.onResultCallback(i, null);
                    }
                }
            }
        });
    }

    private void sendCoercionPassword(String pwd, String encryptedPwd, ResultCallback<JsonPayload2> callback) {
        // Like the single-command setters below, hands the command built by getCoapApi straight to
        // sendCommand with the stored admin password.
        sendCommand(getCoapApi().setCoercionPwd(pwd, encryptedPwd, password, callback));
    }

    @Override
    public void setRemoteUnlock(boolean enable, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().setRemoteUnlock(enable, password, callback));
    }

    @Override
    public void setLockEnabled(boolean enable, ResultCallback<JsonPayload2> callback) {
        sendCommand(getCoapApi().setAlwaysOpen(enable, password, callback));
    }

    @Override
    public void sendIndexedCommand(int confType, String password, ResultCallback<JsonPayload2> callback) {
        // Here setMode receives the password parameter rather than the stored field.
        sendCommand(getCoapApi().setMode(confType, password, callback));
    }

    @Override
    public void disableThreatPassword(ResultCallback<JsonPayload2> callback) {
        sendCommand(getCoapApi().disableThreatPwd(password, callback));
    }

    @Override
    public void setVoice(int voice, ResultCallback<JsonPayload2> callback) {
        sendCommand(getCoapApi().setVoice(voice, password, callback));
    }

    @Override
    public void deleteUser(int index, ResultCallback<String> callback) {
        sendCommand(getCoapApi().deleteUser(index, password, callback));
    }

    @Override
    public void setRemoteUnlockPrivilege(boolean isLock, int uid, int pri_index, String pwd, ResultCallback<Boolean> callback) {
        // setRemoteUnlockPrivilege and setMemberPrivilege run the same flow.
        applyUnlockPrivilege(isLock, uid, pri_index, pwd, callback);
    }

    @Override
    public void setMemberPrivilege(boolean isLock, int uid, int pri_index, String pwd, ResultCallback<Boolean> callback) {
        applyUnlockPrivilege(isLock, uid, pri_index, pwd, callback);
    }

    private void applyUnlockPrivilege(boolean isLock, int uid, int pri_index, String pwd, final ResultCallback<Boolean> callback) {
        // There are two ways to get the index sent with the code. When isSupportIgnoreLockId
        // holds, a privilege check runs and index 0 is used; otherwise DoorlockManager supplies
        // the lock user id.
        if (isSupportIgnoreLockId()) {
            this.checkRemoteUnlockPrivilege(isLock, uid, pri_index, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean aBoolean) {
                    // A code longer than 6 characters is sent as is; shorter or null codes are
                    // encrypted first. For example, "1234567" goes straight out, while "123456"
                    // goes through encryptAndSendUnlockCode.
                    if (i == 200 && aBoolean) {
                        if (pwd != null && pwd.length() > 6) {
                            sendUnlockCode(pwd, 0, callback);
                        } else {
                            encryptAndSendUnlockCode(pwd, 0, callback);
                        }

                    } else {
                        // A 200 reply whose check came back false is reported as 517 with false;
                        // any other code is passed through with false.
                        if (i == 200) {
                            if (callback != null)
                                callback.onResultCallback(517, false);
                        } else {
                            if (callback != null)
                                callback.onResultCallback(i, false);
                        }
                    }
                }
            });
        } else {
            // Same length rule as above, but the index sent is the user id returned by
            // getLockUserId.
            DoorlockManager.getInstance().getLockUserId("DoorLock", id, new ResultCallback<Integer>() {
                @Override
                public void onResultCallback(int i, Integer integer) {
                    if (200 == i) {
                        if (pwd != null && pwd.length() > 6) {
                            sendUnlockCode(pwd, integer, callback);
                        } else {
                            encryptAndSendUnlockCode(pwd, integer, callback);
                        }

                    } else {
                        if (null != callback) {
                            callback.onResultCallback(i, false);
                        }
                    }
                }

            });
        }

    }

    private void sendUnlockCode(String pwd, int index, final ResultCallback<Boolean> callback) {
        // Uses the Auto adapter type, as sendAddUserCommand does.
        sendCode(AdapterType.Auto, pwd, index, callback);
    }

    /**
     * 先尝试加密再发送开门密码
     */
    private void encryptAndSendUnlockCode(String pwd, final int index, final ResultCallback<Boolean> callback) {
        // Only the result code is checked; on 200 the generated string replaces the plain code
        // before sending.
        DoorlockManager.getInstance().generatePassword(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String s) {
                if (200==i){
                    sendUnlockCode(s, index, callback);
                }
                else {
                    if (null!=callback){
                        callback.onResultCallback(i, false);
                    }
                }
            }
        });
    }

    @Override
    public void queryIntegerSettingWithText(int adminIndex, final String userPwd, final ResultCallback<Integer> callback) {
        // Adds a password user. The plain user password is encrypted first. Then both forms and
        // the stored admin password go to ctrl/add_user, and the callback gets the new user id, or
        // -1 on a non-200 reply.
        DoorlockManager.getInstance().generatePassword(null, id, userPwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int result, String userPwdEncry) {
                if (200==result&&userPwdEncry!=null){
                    PasswordUserInfo info = new PasswordUserInfo(password, userPwd, userPwdEncry);
                    sendAddUserCommand(info, "ctrl/add_user", callback);
                }
                else {
                    if (null!=callback){
                        callback.onResultCallback(result, null);
                    }
                }
            }
        });
    }

    @Override
    public void sendTypedCommandWithText(final DoorLockCmdType method, final int userId, final String pwd, final int usrpwd, final ResultCallback<JsonPayload2> callback) {
        // For products matched by isProduct2004, deletion skips encryption and deletes by usrpwd
        // directly.
        if (isProduct2004() && method == DoorLockCmdType.DEL) {
            deleteUserById(usrpwd, callback);
            return;
        }
        DoorlockManager.getInstance().generatePassword(null, id, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int result, String s) {
                if (200==result&&s!=null){
                    UserPrivilegeInfo info = new UserPrivilegeInfo();
                    info.pwd = password;
                    info.user_pwd = pwd;
                    info.user_pwd_encry = s;
                    // usrpwd, not userId, fills user_id.
                    info.user_id = usrpwd;
                    sendUserPrivilege(info, callback);
                }
                else {
                    if (null!=callback){
                        callback.onResultCallback(result, null);
                    }
                }
            }
        });
    }

    @Override
    public void sendTypedCommand(final DoorLockCmdType method, final int ubid, final int pintype, final ResultCallback<JsonPayload2> callback) {
        sendCommand(getCoapApi().operateFingerprint(method.getValue(), password, pintype, ubid, callback));
    }

    @Override
    public void sendTypedCommandByIndex(DoorLockCmdType command, int uiIndex, ResultCallback<JsonPayload2> callback) {
        sendCommand(getCoapApi().operateCard(command.getValue(), password, uiIndex, callback));
    }

    @Override
    public void bindAdapter(DLockAdapterInfo adapterInfo, ResultCallback<JsonPayload2> callback) {
        UserPrivilegeInfo info = new UserPrivilegeInfo();
        // backLocking is a nullable Boolean: null leaves unlock_multi_lock null, true maps to 1
        // and false to 0.
        DLockPrivilegeBaseInfo baseInfo = adapterInfo.base;
        info.user_id = baseInfo.lock_id;
        info.pwd = password;
        if (baseInfo.backLocking == null) {
            info.unlock_multi_lock = null;
        } else {
            info.unlock_multi_lock = baseInfo.backLocking ? 1 : 0;
        }
        // ALWAYS gives count 0 and COUNT gives count 1, both with start and end set to -1. TIME
        // leaves count null and divides the first auth_timeList entry by 1000, so 90000 becomes
        // 90; it needs at least one entry in that list. Any other value leaves these fields unset.
        switch (adapterInfo.time.auth_type) {
            case ALWAYS:
                info.count = 0;
                info.start_time = -1L;
                info.end_time = -1L;
                break;
            case COUNT:
                info.count = 1;
                info.start_time = -1L;
                info.end_time = -1L;
                break;
            case TIME:
                info.count = null;
                info.start_time = adapterInfo.time.auth_timeList.get(0).begin_time / 1000L;
                info.end_time = adapterInfo.time.auth_timeList.get(0).end_time / 1000L;
                break;
        }

        sendUserPrivilege(info, callback);
    }

    private void sendUserPrivilege(UserPrivilegeInfo info, ResultCallback<JsonPayload2> callback) {
        sendCommand(getCoapApi().setUserPrivilege(info, callback));
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String realStatusPayload) {
        if (realStatusPayload != null) {
            // Parses the payload directly into DoorLockStatus; when isSupportIgnoreLockId holds,
            // remote_unlock is forced to 1.
            DoorLockStatus dls = (DoorLockStatus) new DoorLockStatus().fromJson(realStatusPayload);
            if (isSupportIgnoreLockId())
                dls.remote_unlock = 1;
            // Local data is saved only when a firmware version is already stored; unlike
            // RemoteDoorLock, no version is read from this payload here.
            if (!TextUtils.isEmpty(firmwareVerion)) {
                saveLocalData();
            }
            return dls;
        }
        // Null input gives null.
        return null;
    }

    private void deleteUserById(int userId, ResultCallback<JsonPayload2> callback) {
        sendCommand(getCoapApi().deleteUserPassword(userId, password, callback));
    }

    private void sendAddUserCommand(JsonRequest2 pay, String url, final ResultCallback<Integer> callback) {
        // One CON command to the given URI on the Auto adapter with option sequence 1. Reply wait
        // and TTL are both 40 * 1000, and the reply is delivered on the main thread.
        Command.CommandBuilder cb = new Command.CommandBuilder();
        cb.withDevice(this);
        cb.withType(Command.Type.CON);
        cb.withAdapterType(AdapterType.Auto);
        cb.withOptionSeq(1);
        cb.withUri(url);
        cb.withPayload(pay);
        cb.withReplyTimeout(40 * 1000);
        cb.withTtl(40 * 1000);
        cb.withMainThread(true);
        Command cmd = cb.build();
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                SpLogger.logDebug("DoorLock", "addUserCmd:" + reply);
                if (callback != null) {
                    // On 200 the payload is cast to UserIdResult and its user_id is returned; any
                    // other code yields -1.
                    if (reply.errorCode == 200) {
                        callback.onResultCallback(reply.errorCode, ((UserIdResult) reply.payload).user_id);
                    } else {
                        callback.onResultCallback(reply.errorCode, -1);
                    }
                }
            }
        });
        sendCommand(cmd);
    }
}
