/*
 * Implements a door lock variant that mostly controls the lock by writing named attributes through
 * OperaCoapApi on the Remote adapter type. For admin-privileged writes, sendAttr adds
 * admin_privil_id and admin_pwd from userIndex and the stored password. When userIndex is not yet
 * positive, it first fetches the index from DoorlockManager. Secrets are encrypted with
 * generatePassword before they go into attribute payloads. Incoming status is converted from
 * LockStatusData into DoorLockStatus, and a reported firmware version is recorded.
 */
package com.cydalin.spotmau.dev.door;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.opera.OperaCoapApi;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.door.bean.CardPrivilege;
import com.cydalin.spotmau.dev.door.bean.DlockPwdInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPwdSwitch;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.bean.FingerprintPrivilege;
import com.cydalin.spotmau.dev.door.bean.LockStatusData;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteDoorLock extends DoorLock {

    public RemoteDoorLock(String devId, int proId, CategoryType categoryType) {
        super(devId, proId, categoryType);
    }

    @Override
    public void verifyCode(final String password, final ResultCallback<String> callback) {
        // Looks up the lock user index and caches it in userIndex, so later admin writes in
        // sendAttr skip the lookup; then verifies with that index.
        DoorlockManager.getInstance().getLockUserId(null, id, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int i, Integer integer) {
                if (200 == i) {
                    userIndex = integer;
                    verifyPassword(integer, password, callback);
                    return;
                }
                if (null != callback) {
                    callback.onResultCallback(i, null);
                }
            }
        });
    }

    @Override
    public void verifyPassword(int adminIndex, String pwd, final ResultCallback<String> callback) {
        // 200 stores the password and 518 clears it. 522 resets userIndex to -1, so the next admin
        // write in sendAttr looks the index up again.
        super.verifyPassword(adminIndex, pwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int result, String s) {
                if (200 == result) {
                    setPassword(s);
                }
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
    public void queryInfoByString(final String password, final ResultCallback<JsonPayload2> callback) {
        DoorlockManager.getInstance().generatePassword(null, id, password, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int result, String s) {
                if (200 == result && s != null) {
                    // The switch is built with true and carries the encrypted code;
                    // disableThreatPassword sends one built with false and no code.
                    DlockPwdSwitch dlockPwdInfo = new DlockPwdSwitch(true);
                    dlockPwdInfo.encrypt_pwd = s;
                    setCoercionPassword(dlockPwdInfo, callback);

                } else {
                    if (null != callback) {
                        callback.onResultCallback(result, null);
                    }
                }
            }
        });
    }

    private void setCoercionPassword(DlockPwdSwitch dlockPwdInfo, ResultCallback<JsonPayload2> callback) {
        sendAttr(new Attr("coercion_pwd", dlockPwdInfo), callback);
    }

    @Override
    public void sendTypedCommandWithText(final DoorLockCmdType method, final int userId, final String pwd, final int usrpwd, final ResultCallback<JsonPayload2> callback) {
        // DEL sends only privil_id and op_type; other operations encrypt pwd first and add
        // encrypt_pwd. Either way a one-element list goes under unlock_pwds, with usrpwd as the
        // privilege id.
        if (method == DoorLockCmdType.DEL) {
            DlockPwdInfo dlockPwdInfo = new DlockPwdInfo();
            dlockPwdInfo.privil_id = usrpwd;
            dlockPwdInfo.op_type = method.getValue();
            List<DlockPwdInfo> list = new ArrayList<>();
            list.add(dlockPwdInfo);
            sendAttr(new Attr("unlock_pwds", list), callback);
        } else {

            DoorlockManager.getInstance().generatePassword(null, id, pwd, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int result, String s) {
                    if (200 == result && s != null) {
                        DlockPwdInfo dlockPwdInfo = new DlockPwdInfo();
                        dlockPwdInfo.privil_id = usrpwd;
                        dlockPwdInfo.encrypt_pwd = s;
                        dlockPwdInfo.op_type = method.getValue();
                        List<DlockPwdInfo> list = new ArrayList<>();
                        list.add(dlockPwdInfo);
                        Attr attr = new Attr("unlock_pwds", list);
                        sendAttr(attr, callback);
                    } else {
                        if (null != callback) {
                            callback.onResultCallback(result, null);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void sendTypedCommand(final DoorLockCmdType method, final int ubid, final int pintype, final ResultCallback<JsonPayload2> callback) {
        // ubid is sent as fp_id and pintype as privil_id, in a one-element list under unlock_fps.
        FingerprintPrivilege fingerprintInfo = new FingerprintPrivilege();
        fingerprintInfo.op_type = method.getValue();
        fingerprintInfo.fp_id = ubid;
        fingerprintInfo.privil_id = pintype;
        List<FingerprintPrivilege> list = new ArrayList<>();
        list.add(fingerprintInfo);
        sendAttr(new Attr("unlock_fps", list), callback);
    }

    @Override
    public void sendTypedCommandByIndex(DoorLockCmdType command, int userId, ResultCallback<JsonPayload2> callback) {
        // A one-element list under unlock_cards, with userId as privil_id.
        CardPrivilege cardInfo = new CardPrivilege();
        cardInfo.op_type = command.getValue();
        cardInfo.privil_id = userId;
        List<CardPrivilege> list = new ArrayList<>();
        list.add(cardInfo);
        sendAttr(new Attr("unlock_cards", list), callback);
    }

    private void sendAttr(Attr attr, ResultCallback<JsonPayload2> callback) {
        // Defaults to the admin-privileged path.
        sendAttr(attr, callback, true);
    }

    private void sendAttr(final Attr attr, final ResultCallback<JsonPayload2> callback, final boolean needAdminPrivilege) {
        if (needAdminPrivilege) {
            // A positive userIndex means an index is cached; 0 or -1 triggers a lookup first.
            if (userIndex > 0) {
                HashMap<String, String> map = new HashMap<>();
                map.put("admin_privil_id", userIndex + "");
                map.put("admin_pwd", password);
                attr.setParams(map);
                sendAttr(attr, AdapterType.Remote, callback);
            } else {
                DoorlockManager.getInstance().getLockUserId("DoorLock", id, new ResultCallback<Integer>() {
                    @Override
                    public void onResultCallback(int i, Integer integer) {
                        if (200 == i) {
                            // After caching the index, retries through the two-argument sendAttr,
                            // which then takes the branch above; on failure the lookup code is
                            // passed back with null.
                            userIndex = integer;
                            sendAttr(attr, callback);
                        } else {
                            if (null != callback) {
                                callback.onResultCallback(i, null);
                            }
                        }
                    }
                });
            }
        } else {
            sendAttr(attr, AdapterType.Remote, callback);
        }
    }


    private void sendAttr(Attr attr, AdapterType adapterType, ResultCallback<JsonPayload2> callback) {
        // A null attribute is reported as 1001 and nothing is sent.
        if (attr == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }
        Command cmd = getCoapApi().sendDeviceRequest(attr, callback);
        if (cmd != null) {
            cmd.setAdapterType(adapterType);
            // Fingerprint and card writes get a 40000 reply timeout; other attributes keep the one
            // set by sendDeviceRequest.
            if (attr.getAttrName().equals("unlock_fps") || attr.getAttrName().equals("unlock_cards"))
                cmd.setReplyTimeout(40000L);
        }
        sendCommand(cmd);

    }

    private void setVolume(int signalLevel, ResultCallback<JsonPayload2> callback) {
        // Volume is written without admin parameters.
        sendAttr(new Attr("volume", signalLevel), callback, false);
    }


    @Override
    public CoapCommands getCoapApi() {
        // A new OperaCoapApi is created on every call.
        return new OperaCoapApi(this);
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String realStatusPayload) {
        if (realStatusPayload != null) {
            LockStatusData lockStatusData = (LockStatusData) new LockStatusData().fromJson(realStatusPayload);
            return toDoorLockStatus(lockStatusData);
        }
        return null;
    }

    private DoorLockStatus toDoorLockStatus(LockStatusData lockStatusData) {
        if (lockStatusData == null) {
            return null;
        }
        DoorLockStatus dls = new DoorLockStatus();

        dls.lock_state = lockStatusData.lock_status;
        dls.inner_handle_status = lockStatusData.inner_handle_status;
        dls.out_handle_status = lockStatusData.out_handle_status;
        dls.multi_lock_status = lockStatusData.multi_lock_status;
        dls.fp_encrypt_level = lockStatusData.fp_encrypt_level;
        dls.voice = lockStatusData.volume;

        // running_mode 2 maps to mode 0, and other values shift up by one: 0 becomes 1 and 1
        // becomes 2.
        dls.mode = 2 == lockStatusData.running_mode ? 0 : lockStatusData.running_mode + 1;
        dls.always_open = lockStatusData.always_open;
        dls.freeze = lockStatusData.frozen_status;
        dls.multi_validation = lockStatusData.multi_validation;
        dls.multi_auth = lockStatusData.multi_auth;
        dls.coercion_pwd = lockStatusData.coercion_pwd;
        // threat_pwd mirrors coercion_pwd as 1 or 0.
        dls.threat_pwd = lockStatusData.coercion_pwd ? 1 : 0;
        dls.signal = lockStatusData.signal;
        dls.dep_app_ver = lockStatusData.dep_XUI_ver;
        dls.upgrd_status = lockStatusData.upgrd_status;
        dls.link_status = lockStatusData.link_status;
        // A power_value that cannot be converted yields battery 0.
        try {
            dls.battery = Integer.valueOf(lockStatusData.power_value);
        } catch (Exception e) {
            dls.battery = 0;
        }
        dls.version = lockStatusData.version;
        dls.lock_picked_alarm = lockStatusData.lock_picked_alarm;
        dls.lock_picked_status = lockStatusData.lock_picked_status;
        // A non-empty version is cached in firmwareVerion, and local data is saved on every such
        // status.
        if (!TextUtils.isEmpty(dls.version)) {
            firmwareVerion = lockStatusData.version;
            saveLocalData();
        }
        return dls;
    }

    @Override
    public void sendIndexedCommand(int confType, String password, ResultCallback<JsonPayload2> callback) {
        // confType 1 becomes running mode 0, and any other value becomes 1.
        int result = 0;
        if (confType == 1) {
            result = 0;
        } else {
            result = 1;
        }
        setRunningMode(result, callback);


    }

    @Override
    public void disableThreatPassword(ResultCallback<JsonPayload2> callback) {
        setCoercionPassword(new DlockPwdSwitch(false), callback);
    }

    @Override
    public void setRemoteUnlockPrivilege(boolean isLock, int uid, int pri_index, String pwd, ResultCallback<Boolean> callback) {
        // Both privilege setters run applyUnlockPrivilege with pwd and callback.
        applyUnlockPrivilege(pwd, callback);
    }

    @Override
    public void setMemberPrivilege(boolean isLock, int uid, int pri_index, String pwd, ResultCallback<Boolean> callback) {
        applyUnlockPrivilege(pwd, callback);
    }


    private void sendUnlockCode(String pwd, int index, final ResultCallback<Boolean> callback) {
        // Sends on the Remote adapter type.
        sendCode(AdapterType.Remote, pwd, index, callback);
    }

    /**
     * 先尝试加密再发送开门密码
     */
    private void encryptAndSendUnlockCode(String pwd, final int index, final ResultCallback<Boolean> callback) {
        // On 200 the generated string replaces the plain code; any other code is passed back with
        // false.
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
    public void queryUserList(int start, ResultCallback<JsonPayload2> callback) {
        // Writes the start value to the multi_validation attribute, with admin parameters.
        sendAttr(new Attr("multi_validation", start), callback);
    }

    private void applyUnlockPrivilege(String pwd, final ResultCallback<Boolean> callback) {
        // The index comes from DoorlockManager on every call. Codes longer than 6 characters, such
        // as "1234567", are sent as is; "123456" or null are encrypted first.
        DoorlockManager.getInstance().getLockUserId("isDoorlockUserBind", id, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int i, Integer index) {
                if (200 == i) {
                    if (pwd != null && pwd.length() > 6) {
                        sendUnlockCode(pwd, index, callback);
                    } else {
                        encryptAndSendUnlockCode(pwd, index, callback);
                    }

                } else {
                    if (null != callback) {
                        callback.onResultCallback(i, false);
                    }
                }
            }
        });
    }

    private void setRunningMode(int confType, ResultCallback<JsonPayload2> callback) {
        sendAttr(new Attr("running_mode", confType), callback, false);
    }

    @Override
    public void setVoice(int type, ResultCallback<JsonPayload2> callback) {
        setVolume(type, callback);
    }

    @Override
    public void setLockPickedAlarm(int switchType, ResultCallback<JsonPayload2> callback) {
        // Written without admin parameters, as volume and running mode are.
        sendAttr(new Attr("lock_picked_alarm", switchType), callback, false);
    }

    @Override
    public void queryStatus(ResultCallback<JsonPayload2> callback) {
        // Answers at once with -1 and null, so callback must not be null.
        callback.onResultCallback(-1, null);
    }

}
