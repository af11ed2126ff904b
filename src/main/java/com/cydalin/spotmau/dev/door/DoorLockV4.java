/*
 * Drives a door lock that uses the version-4 CoAP protocol: it turns lock requests (user
 * privileges, passwords, fingerprints, cards, attribute switches, status queries) into Command
 * objects or attribute writes. Each request goes over Bluetooth when this lock's Bluetooth state
 * is Connected, and otherwise over the Auto or Remote adapter. Most configuration requests pass
 * through configPassword, configFingerprintByCode, configCard or configPrivilegeRecord, which wrap
 * an Attr, attach "aid" and "aep" headers from the inherited userIndex and password fields, and
 * hand it to sendConfigCommand. verifyCode and verifyPassword assign those two fields, so requests
 * built before they run carry whatever values the fields already held. Status replies are
 * flattened by parseStatusJson and mapped to a DoorLockStatus by toLockStatus.
 */
package com.cydalin.spotmau.dev.door;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.v4.CoapApiV4;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.attr.AttrSucceed;
import com.cydalin.spotmau.coredev.hal.dispatch.BluetoothTransferControl;
import com.cydalin.spotmau.dev.door.bean.AuthTimeBucket;
import com.cydalin.spotmau.dev.door.bean.CMFingerProInfoReq;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DlockOpenInfoForV4;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPwdPayload;
import com.cydalin.spotmau.dev.door.bean.DlockPwdSwitchJson;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.bean.FingerProSettingInfo;
import com.cydalin.spotmau.dev.door.bean.PageQueryParams;
import com.cydalin.spotmau.dev.door.bean.PrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.PrivilegeUserInfo;
import com.cydalin.spotmau.dev.door.bean.SessionParams;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.dev.version.VersionRequest;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DoorLockV4 extends DoorLock {

    /**
     * Passes serial, numeric id and category straight to DoorLock; no extra state is set here.
     */
    public DoorLockV4(String sn, int devId, CategoryType typeID) {
        super(sn, devId, typeID);
    }

    /**
     * 删除门锁中的指定权限记录
     */
    private void deleteItem(int logid, ResultCallback<JsonPayload2> callback) {
        // configPrivilegeRecord's DELETE branch never reads the user info and sends logid as the
        // "kls" header, so passing null for the record is expected here.
        configPrivilegeRecord(Command.Code.DELETE, null, logid, callback);
    }

    /**
     * 设置撬锁报警开关
     */
    private void reqLockPickedAlarm(int state, ResultCallback<JsonPayload2> callback) {
        // Writes the single attribute "lpa" through setAttrsToDevice, so the callback receives
        // only the error code and a null payload.
        setAttrsToDevice(new Attr("lpa", state), callback);
    }

    /**
     * 设置常开
     */
    private void reqAlwaysOpen(int alwaysOpen, ResultCallback<JsonPayload2> callback) {
        // Same single-attribute path as reqLockPickedAlarm, writing "ao"; setLockEnabled maps true
        // to 1 and false to 0 before calling this.
        setAttrsToDevice(new Attr("ao", alwaysOpen), callback);
    }

    /**
     * 设置多重验证
     */
    private void reqMultiValidation(int check, ResultCallback<JsonPayload2> callback) {
        // Writes "mv" with whatever value queryUserList has already normalised (0 or 5).
        setAttrsToDevice(new Attr("mv", check), callback);
    }

    /**
     * 设置音量
     */
    private void reqVolume(int voiceIndex, ResultCallback<JsonPayload2> callback) {
        // Writes "vol" unchanged; no range check is done on this side.
        setAttrsToDevice(new Attr("vol", voiceIndex), callback);
    }

    @Override
    public void setMemberPrivilege(final boolean enable, final int authType, final int privilegeId, String encrypt_pwd, final ResultCallback<Boolean> callback) {
        // Shares verifyLockPassword with setRemoteUnlockPrivilege. The enable, authType and
        // privilegeId arguments are only passed on when isSupportIgnoreLockId() is true; the other
        // branch uses just the password and the lock user id.
        verifyLockPassword(enable, authType, privilegeId, encrypt_pwd, callback);
    }

    public void reqClearPassword(final ResultCallback<JsonPayload2> callback) {
        // Attribute "ctp" carries no value; the request is identified only by its name in the URL
        // and by the headers below.
        Attr attr = new Attr("ctp", null);
        ArrayMap maps = new ArrayMap<>();
        // userIndex + "" turns the int into header text, for example 3 becomes "3", and -1 after a
        // failed verifyCode becomes "-1".
        maps.put("aid", userIndex + "");
        maps.put("aep", password);
        attr.setParams(maps);

        // Sent as an operation (POST to the V4 operations path); the reply payload is dropped and
        // only the code reaches the caller.
        sendOperationCommand(attr, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int i, JsonPayload2 jsonPayload2) {
                if (callback != null) {
                    callback.onResultCallback(i, null);
                }
            }
        });
    }

    @Override
    public void queryUserList(int index, ResultCallback<JsonPayload2> callback) {
        // Any non-zero index collapses to 5, so 1 and 7 both write "mv" = 5, while 0 writes 0;
        // toLockStatus later reads any non-zero "mv" back as 1.
        if (index != 0) {
            index = 5;
        }
        reqMultiValidation(index, callback);
    }

    @Override
    public void setVoice(int index, ResultCallback<JsonPayload2> callback) {
        reqVolume(index, callback);
    }

    @Override
    public void deleteUser(int logid, final ResultCallback<String> callback) {
        // Adapts the JsonPayload2 reply to the String callback type by forwarding only the result
        // code with a null value.
        deleteItem(logid, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int i, JsonPayload2 jsonPayload2) {
                if (callback != null) {
                    callback.onResultCallback(i, null);
                }
            }
        });
    }

    @Override
    public void setLockPickedAlarm(int open, ResultCallback<JsonPayload2> callback) {
        reqLockPickedAlarm(open, callback);
    }

    @Override
    public CoapCommands getCoapApi() {
        // Builds a fresh CoapApiV4 bound to this lock on every call; reqSetWifiConfig relies on it
        // to build the Wi-Fi command.
        return new CoapApiV4(this);
    }

    @Override
    public DeviceConnectState getDeviceConnectState(AdapterType adapterType) {
        // Overrides the state only when Bluetooth is asked for and this lock's serial matches the
        // serial BluetoothManager last scanned. The devSn null check comes first so equals is
        // never called on null.
        if (adapterType.equals(AdapterType.Bluetooth) && devSn != null && devSn.equals(BluetoothManager.getInstance().getScannedSn())) {
            // A matching scan alone is not enough; the Bluetooth identity must also be validated
            // before the lock counts as Connected.
            if (BluetoothManager.getInstance().isIdentityValidated()) {
                return DeviceConnectState.Connected;
            }
            // Matched but not validated: a Bluetooth-only lock reports Sleep and any other lock
            // reports Disconnected. Every adapter choice in this class compares against Connected,
            // so both of these fall back to Auto or Remote.
            return isOnlyBluetooth() ? DeviceConnectState.Sleep : DeviceConnectState.Disconnected;
        }
        // Every other adapter, and a Bluetooth query for a lock that is not the scanned one, is
        // answered by the DoorLock implementation.
        return super.getDeviceConnectState(adapterType);
    }

    @Override
    public boolean isBLEConnected() {
        return DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth));
    }

    @Override
    public boolean isBluetoothLock() {
        // Every lock that is not a Wi-Fi lock is treated as a Bluetooth lock, and isLocalForbidden
        // below uses the same test.
        return !isWifiLock();
    }

    @Override
    public boolean isLocalForbidden() {
        return !isWifiLock();
    }

    /**
     * 查询门锁属性状态
     */
    @Override
    protected void query(AdapterType adapterType, final ResultCallback<String> callback) {

        // For a Bluetooth lock, any adapter other than Bluetooth, including Auto, is rewritten to
        // Remote. A Wi-Fi lock keeps the adapter it was given.
        AdapterType tempAdapterType = adapterType;
        if (isBluetoothLock()) {
            if (!adapterType.equals(AdapterType.Bluetooth)) {
                tempAdapterType = AdapterType.Remote;
            }
        }
        // Names of the attributes read in one request; parseStatusJson and toLockStatus later
        // consume the reply built from them.
        ArrayList<String> attrNames = new ArrayList<>();
        attrNames.add("cp");
        attrNames.add("mv");
        attrNames.add("ls");
        attrNames.add("mls");
        attrNames.add("vol");
        attrNames.add("ao");
        attrNames.add("fs");
        attrNames.add("lpa");
        attrNames.add("wm");
        attrNames.add("ik");
        attrNames.add("wid");
        attrNames.add("sgn");
        attrNames.add("pwv");
        attrNames.add("ver");
        reqGetAttrByCount(tempAdapterType, 7, attrNames, null, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String jsonValue) {

                // The raw JSON is handed to DeviceCenter under this lock's id only on success with
                // a non-empty body. The caller's callback still gets the code and raw value in
                // every case.
                if (HttpStatusChecker.isSuccess(errorCode) && !TextUtils.isEmpty(jsonValue)) {
                    DeviceCenter.getInstance().getDeviceRequest(DoorLockV4.this.id, jsonValue);
                }

                if (callback != null) {
                    callback.onResultCallback(errorCode, jsonValue);
                }
            }
        });
    }

    @Override
    public void queryRealTimeStatus(final ResultCallback<String> callback) {
        // Bluetooth is used only when already connected; Auto is then rewritten to Remote inside
        // query for Bluetooth locks.
        query(isBLEConnected() ? AdapterType.Bluetooth : AdapterType.Auto, callback);
    }

    @Override
    public void reqSetWifiConfig(String wifiId, String wifiKey, int wm, ResultCallback<Boolean> callback) {
        // configureWifi only builds the command, with the callback attached; nothing is sent until
        // sendCommand below, which is why the adapter can still be changed in between.
        Command command = getCoapApi().configureWifi(wifiId, wifiKey, wm, callback);
        // A Bluetooth lock always gets its Wi-Fi settings over Bluetooth, whatever configureWifi chose.
        if (isBluetoothLock()) {
            command.setAdapterType(AdapterType.Bluetooth);
        }
        sendCommand(command);
    }

    @Override
    public void subscribe(String sn, short minPeriod, short maxPeriod, String keys, byte adapterType, final ResultCallback<String> callback) {
        // Only logs an error; the callback is not invoked.
        SpLogger.logError("DoorLock", "local subscribe no impl");
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String status) {

        // Flattens the wrapped attribute values first, so that FingerProSettingInfo can read plain
        // fields, then converts them to a DoorLockStatus; a null status gives null.
        if (status != null) {
            String parsedJson = parseStatusJson(status);
            FingerProSettingInfo settingInfo = (FingerProSettingInfo) new FingerProSettingInfo().fromJson(parsedJson);
            return toLockStatus(settingInfo);
        }

        return null;
    }

    @Override
    public void unsubscribe(final String devSn, final ResultCallback<String> callback) {
        SpLogger.logError("DoorLock", "local unsubscribe no impl");
    }

    private void setThreatPwd(boolean add, String encryptPwd, ResultCallback<JsonPayload2> callback) {
        // The switch object carries the on/off flag from add plus the encrypted password;
        // disabling sends false with a null password.
        DlockPwdSwitchJson json = new DlockPwdSwitchJson(add);
        json.encrypt_pwd = encryptPwd;
        setAttrsToDevice(new Attr("cp", json), callback);
    }

    /**
     * 设置胁迫密码
     */
    @Override
    public void queryInfoByString(String encryptPwd, final ResultCallback<JsonPayload2> callback) {
        // Converts encryptPwd through generatePassword and, on 200 with a non-null result, turns
        // the "cp" switch on with that value. Any other code, or a null result, goes straight to
        // the callback with a null payload.
        DoorlockManager.getInstance().generatePassword(null, id, encryptPwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String threatPwd) {
                if (200 == i && threatPwd != null) {
                    setThreatPwd(true, threatPwd, callback);
                } else {
                    if (callback != null) {
                        callback.onResultCallback(i, null);
                    }
                }
            }
        });
    }

    /**
     * 门锁设置保活
     */
    public void reqKeepAlive(ResultCallback<JsonPayload2> callback) {
        SessionParams keepLive = new SessionParams();
        // The session time is sent as 30 inside a "kas" operation request.
        keepLive.time = 30;
        sendOperationCommand(new Attr("kas", keepLive), callback);
    }

    /**
     * 获取密码列表
     */
    public void reqPasswordList(final ResultCallback<ArrayList<DlockPwdPayload>> callback) {
        PageQueryParams params = new PageQueryParams();
        // Asks for a page of at most 10 entries, with the same aid/aep headers as other requests.
        params.amt = 10;
        Attr attr = new Attr("gtp", params);
        ArrayMap maps = new ArrayMap<>();
        maps.put("aid", userIndex + "");
        maps.put("aep", password);
        attr.setParams(maps);

        sendOperationCommand(attr, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int i, JsonPayload2 jsonPayload2) {

                if (i == 200) {
                    try {
                        // The callback gets the list only when parsing yields a non-empty list. An
                        // empty list, a parse error, or a null payload (whose NullPointerException
                        // is caught here) all end in the null callback below with the same code.
                        ArrayList<DlockPwdPayload> list = (ArrayList<DlockPwdPayload>) JsonUtils.fromJson2(jsonPayload2.toJsonString(), new TypeToken<ArrayList<DlockPwdPayload>>() {
                        }.getType());
                        if (list != null && !list.isEmpty() && callback != null) {
                            callback.onResultCallback(i, list);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.onResultCallback(i, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(i, null);
                    }
                }
            }
        });
    }

    @Override
    public void disableThreatPassword(final ResultCallback<JsonPayload2> callback) {
        setThreatPwd(false, null, callback);
    }

    /**
     * Only POST and PUT build a request; any other code does nothing, and the callback is never
     * called. The command goes through sendConfigCommandRemote, so it falls back to Remote rather
     * than Auto and is registered with BluetoothTransferControl.
     */
    private void configFingerprintPrivilege(Command.Code code, int privilId, int fingerId, final ResultCallback<JsonPayload2> callback) {
        List<DlockOpenInfoForV4> infoList;
        Attr attr;
        ArrayMap maps;

        switch (code) {

            case POST:
            case PUT:
                infoList = new ArrayList<>();
                DlockOpenInfoForV4 openInfo = new DlockOpenInfoForV4();
                // fingerId becomes fp_id and privilId becomes privil_id; sendTypedCommand's
                // ADDFORRE case passes mark as fingerId and slotId as privilId.
                openInfo.fp_id = fingerId;
                openInfo.privil_id = privilId;
                infoList.add(openInfo);
                attr = new Attr("ulfs", infoList);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                attr.setParams(maps);
                sendConfigCommandRemote(attr, code, callback);
                break;
            default:
        }
    }

    @Override
    public void setRemoteUnlockPrivilege(boolean enable, int authType, int privilegeId, String encrypt_pwd, final ResultCallback<Boolean> callback) {
        // Same verification path as setMemberPrivilege; there is no separate remote-unlock write
        // here.
        verifyLockPassword(enable, authType, privilegeId, encrypt_pwd, callback);
    }

    @Override
    public void setLockEnabled(boolean enable, ResultCallback<JsonPayload2> callback) {
        reqAlwaysOpen(enable ? 1 : 0, callback);
    }

    /**
     * 查询门锁用户ID后校验密码
     */
    @Override
    public void verifyCode(final String pwd, final ResultCallback<String> callback) {
        //查询门锁用户id
        DoorlockManager.getInstance().getLockUserId("DoorLock", id, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int i, Integer integer) {
                // On 200 the lock user id is stored before verifyPassword runs, so the next
                // requests carry it in their "aid" header. On failure userIndex is set to -1 and
                // the callback receives a null value.
                if (i == 200) {
                    userIndex = integer;
                    verifyPassword(integer, pwd, callback);
                } else {
                    userIndex = -1;
                    if (callback != null) {
                        callback.onResultCallback(i, null);
                    }
                }
            }
        });
    }

    /**
     * 校验门锁密码：
     * 1、支持忽略门锁ID时，先检查远程开锁权限；
     * 2、否则先查询门锁用户ID；
     * 密码长度不超过6位时先生成加密密码。
     */
    private void verifyLockPassword(final boolean enable, final int authType, final int privilegeId, final String encrypt_pwd, final ResultCallback<Boolean> callback) {

        // With the ignore-lock-id feature, the remote-unlock privilege is checked first and
        // VerifyResultCallback continues with index 0. Otherwise the lock user id fetched below is
        // used as the index.
        if (isSupportIgnoreLockId()) {
            checkRemoteUnlockPrivilege(enable, authType, privilegeId, new VerifyResultCallback(DoorLockV4.this, encrypt_pwd, callback));
        } else {
            //关联门锁信息，用户ID
            DoorlockManager.getInstance().getLockUserId("DoorLock", id, new ResultCallback<Integer>() {
                @Override
                public void onResultCallback(final int resultCode, final Integer lockId) {
                    if (200 == resultCode) {

                        // A value longer than 6 characters is sent as it is. A null value or one
                        // of up to 6 characters, such as "123456", is first run through
                        // generatePassword, and only a 200 result is sent on.
                        if (encrypt_pwd != null && encrypt_pwd.length() > 6) {
                            reqPwdByAdapter(encrypt_pwd, lockId, callback);
                        } else {
                            DoorlockManager.getInstance().generatePassword(null, id, encrypt_pwd, new ResultCallback<String>() {
                                @Override
                                public void onResultCallback(int i, String pwd) {
                                    if (200 == i) {
                                        reqPwdByAdapter(pwd, lockId, callback);
                                    } else {
                                        if (callback != null) {
                                            callback.onResultCallback(i, null);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(resultCode, null);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void verifyPassword(int userId, String password, final ResultCallback<String> callback) {

        // Wraps the DoorLock check so that its result becomes the stored password: the returned
        // value on 200, null on any other code. Every later "aep" header therefore reflects the
        // most recent verification.
        super.verifyPassword(userId, password, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int resultCode, String pwd) {
                if (200 == resultCode) {
                    DoorLockV4.this.password = pwd;
                } else {
                    DoorLockV4.this.password = null;
                }
                if (callback != null) {
                    callback.onResultCallback(resultCode, DoorLockV4.this.password);
                }
            }
        });
    }

    @Override
    public void queryStatus(final ResultCallback<JsonPayload2> callback) {
        // Posts a privilege record with privil_id -1 and no user id through the "lps" POST path,
        // then reports only the first PrivilegeInfo found in the reply.
        PrivilegeUserInfo userInfo = new PrivilegeUserInfo();
        userInfo.privil_id = -1;
        userInfo.user_id = null;

        postPrivilege(userInfo, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int i, JsonPayload2 jsonPayload2) {
                SpLogger.logDebug("DoorLock", "i == " + i + " , res == " + jsonPayload2);
                try {
                    // As in reqPasswordList, a null payload, a parse error or an empty list all
                    // lead to a null result carrying the original code.
                    ArrayList<PrivilegeInfo> list = (ArrayList<PrivilegeInfo>) JsonUtils.fromJson2(jsonPayload2.toJsonString(), new TypeToken<ArrayList<PrivilegeInfo>>() {
                    }.getType());

                    if (list != null && !list.isEmpty()) {
                        PrivilegeInfo privilegeInfo = list.get(0);

                        if (callback != null) {
                            callback.onResultCallback(i, privilegeInfo);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResultCallback(i, null);
                }
            }
        });
    }

    /**
     * Flattens a status reply. Each top-level value that serialises to a JSON object is read as
     * AttrSucceed and replaced by its v value. For example, if a key's value parses with v = 2,
     * the key then maps to 2. Numbers, strings and other non-object values stay as they are.
     * Returns null on null input or on any exception.
     */
    private String parseStatusJson(String jsonValue) {

        if (jsonValue == null) {
            return null;
        }

        String result = null;

        try {
            Map<String, Object> jsonMap = (Map<String, Object>) JsonUtils.fromJson2(jsonValue, new TypeToken<Map<String, Object>>() {
            }.getType());

            Object value;
            String valueJson;
            AttrSucceed succeed;
            Set<String> keySet;

            if (jsonMap != null) {
                keySet = jsonMap.keySet();
                // put only replaces the values of keys that are already present, so the key set
                // being iterated does not change.
                for (final String key : keySet) {
                    value = jsonMap.get(key);
                    if (value != null) {
                        valueJson = JsonUtils.toJson2(value);

                        if (valueJson != null && valueJson.startsWith("{")) {
                            succeed = (AttrSucceed) JsonUtils.fromJson2(valueJson, AttrSucceed.class);
                            if (succeed != null) {
                                jsonMap.put(key, succeed.v);

                                // 胁迫密码开关
                                if (succeed.v == null && key.contains("cp")) {
                                    // Matches any key whose name contains "cp", not only "cp"
                                    // itself, and only when v is null; the whole object is then
                                    // kept as a DlockPwdSwitchJson so toLockStatus can read its
                                    // enable flag.
                                    jsonMap.put(key, (DlockPwdSwitchJson) JsonUtils.fromJson2(valueJson, DlockPwdSwitchJson.class));
                                }
                            }
                        }
                    }
                }
            }

            result = JsonUtils.toJson2(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void bindAdapter(DLockAdapterInfo adapterInfo, final ResultCallback<JsonPayload2> callback) {
        // The adapter info becomes a privilege record that is written with PUT on "lps"; user_id
        // is cleared again after toPrivilegeUser has already set it to null.
        PrivilegeUserInfo req = toPrivilegeUser(adapterInfo);
        req.user_id = null;
        SpLogger.logDebug("DoorLock", "reqModifyDlockUserInfo req == " + req.toString());
        putPrivilege(req, callback);
    }

    private void putPrivilege(PrivilegeUserInfo userInfo, final ResultCallback<JsonPayload2> callback) {
        // privil_id is passed as the id argument, but the PUT branch of configPrivilegeRecord only
        // uses the record itself.
        configPrivilegeRecord(Command.Code.PUT, userInfo, userInfo.privil_id, callback);
    }

    @Override
    public void sendTypedCommandWithText(DoorLockCmdType cmdTypeL, int flag, String password, int slotId, final ResultCallback<JsonPayload2> callback) {

        // Deleting needs no password conversion: configPassword's DELETE branch reads only slotId,
        // so the raw password is never sent.
        if (cmdTypeL == DoorLockCmdType.DEL) {
            configPassword(Command.Code.DELETE, slotId, password, callback);
        } else {
            DoorlockManager.getInstance().generatePassword(null, id, password, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String pwd) {

                    if (200 == i && pwd != null) {
                        // Add and edit send the generated password with POST and PUT. Any other
                        // type does nothing after generation, and the callback is not called.
                        switch (cmdTypeL) {
                            case ADD:
                                configPassword(Command.Code.POST, slotId, pwd, callback);
                                break;
                            case EDIT:
                                configPassword(Command.Code.PUT, slotId, pwd, callback);
                                break;
                            default:
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(i, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 配置门锁，一般为蓝牙和远程同一协议请求
     */
    private void sendConfigCommand(Attr attr, Command.Code code, final ResultCallback<JsonPayload2> callback) {

        // Uses Bluetooth when this lock's Bluetooth state is Connected, otherwise Auto;
        // sendConfigCommandRemote differs by falling back to Remote.
        AdapterType adapterType = AdapterType.Auto;
        if (DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth))) {
            adapterType = AdapterType.Bluetooth;
        }

        // The attribute name is placed into the V4 configuration path template, so "ulps", "ulfs",
        // "ulcs" and "lps" each reach their own URI.
        final String url = String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_CGS.getPath(), attr.getAttrName());
        VersionRequest request = new VersionRequest();
        // The attribute value travels wrapped in a VersionRequest; DELETE requests carry a null
        // value here and put their ids in the headers.
        request.req = attr.getAttrValue();
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(this);
        builder.withType(Command.Type.CON);
        builder.withAdapterType(adapterType);
        builder.withOptionSeq(4);
        builder.withCode(code);
        builder.withUri(url);
        builder.withPayload(request);
        // Unchecked cast: every caller of this method fills params with an ArrayMap of string keys
        // and string values.
        builder.withHeaders((Map<String, String>) attr.getParams());
        // Reply timeout and delay are both 35000 ms, which is longer than the 30000 ms used by
        // sendOperationCommand.
        builder.withReplyTimeout(35000);
        builder.withDelay(35000L);
        builder.withMainThread(true);
        Command command = builder.build();
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command sentCommand, Reply reply) {
                SpLogger.logDebug("DoorLock", "devConfigCmdForV4 - url = " + url + ",res:" + reply);
                if (callback != null) {
                    // The reply code and payload are forwarded as they are; no flattening or
                    // parsing happens on this path.
                    callback.onResultCallback(reply.errorCode, reply.payload);
                }
            }
        });
        sendCommand(command);
        SpLogger.logDebug("DoorLock", "devConfigCmdForV4 - send: url == " + url);
    }

    @Override
    public void sendTypedCommand(DoorLockCmdType cmdType, int mark, int slotId, final ResultCallback<JsonPayload2> callback) {
        // For ADD, EDIT and DEL, slotId becomes the privilege id and mark becomes the fingerprint
        // id inside configFingerprintByCode. ADDFORRE maps them the same way but uses the
        // Remote-fallback path. Other types do nothing.
        switch (cmdType) {
            case ADD:
                configFingerprintByCode(Command.Code.POST, slotId, mark, callback);
                break;
            case EDIT:
                configFingerprintByCode(Command.Code.PUT, slotId, mark, callback);
                break;
            case DEL:
                configFingerprintByCode(Command.Code.DELETE, slotId, mark, callback);
                break;
            case ADDFORRE:
               configFingerprintPrivilege(Command.Code.POST, slotId, mark, callback);
               break;
            default:
        }
    }

    @Override
    public void sendTypedCommandByIndex(DoorLockCmdType cmdType, int slotId, final ResultCallback<JsonPayload2> callback) {
        // slotId is the card's privilege id; configCard fixes the card id at 1 for every request.
        switch (cmdType) {
            case ADD:
                configCard(Command.Code.POST, slotId, callback);
                break;
            case EDIT:
                configCard(Command.Code.PUT, slotId, callback);
                break;
            case DEL:
                configCard(Command.Code.DELETE, slotId, callback);
                break;
            default:
        }
    }

    private void reqPwdByAdapter(String pwd, int index, ResultCallback<Boolean> callback) {

        // Defaults to Remote rather than Auto, switching to Bluetooth only when the Bluetooth
        // state is Connected.
        AdapterType adapterType = AdapterType.Remote;
        if (DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth))) {
            adapterType = AdapterType.Bluetooth;
        }
        sendCode(adapterType, pwd, index, callback);
    }

    /**
     * 指定密码管理
     */
    private void configPassword(Command.Code code, int pwdType, String encryptPwd, final ResultCallback<JsonPayload2> callback) {
        List<DlockOpenInfoForV4> infoList;
        Attr attr;
        ArrayMap maps;
        switch (code) {

            case POST:
            case PUT:
                // pwd_id is fixed at 1 and pwdType becomes privil_id, so each call addresses one
                // password slot per privilege.
                infoList = new ArrayList<>();
                DlockOpenInfoForV4  dlockOpenInfo = new DlockOpenInfoForV4();
                dlockOpenInfo.encrypt_pwd = encryptPwd;
                dlockOpenInfo.pwd_id = 1;
                dlockOpenInfo.privil_id = pwdType;
                infoList.add(dlockOpenInfo);
                attr = new Attr("ulps", infoList);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                attr.setParams(maps);
                sendConfigCommand(attr, code, callback);
                break;

            case DELETE:
                // DELETE sends no value; the target is selected by the "pid" header (the pwdType)
                // and by "kls" fixed at "1", for example pwdType 5 gives pid "5" and kls "1".
                // Codes other than POST, PUT and DELETE fall to default, where nothing is sent and
                // the callback is never called.
                attr = new Attr("ulps", null);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                maps.put("pid", pwdType + "");
                maps.put("kls", 1 + "");
                attr.setParams(maps);

                sendConfigCommand(attr, code, callback);
                break;

            default:
        }
    }

    /**
     * 设置单个属性值
     */
    private void setAttrsToDevice(Attr attr, final ResultCallback<JsonPayload2> callback) {

        // Wraps one attribute in a list so the batch write can be reused; the Boolean result is
        // dropped and the caller gets only the code.
        List<Attr> attrs = new ArrayList<>(1);
        attrs.add(attr);

        HashMap<String, String> headers = new HashMap<>(4);
        headers.put("aid", userIndex + "");
        headers.put("aep", password);

        // Auto unless Bluetooth is Connected, matching sendConfigCommand's choice.
        AdapterType type = AdapterType.Auto;
        if (DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth))) {
            type = AdapterType.Bluetooth;
        }

        reqSetAttrsToDevice(attrs, type, headers, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errcode, Boolean aBoolean) {
                if (callback != null) {
                    callback.onResultCallback(errcode, null);
                }
            }
        });
    }

    /**
     * 指纹配置
     */
    private void configFingerprintByCode(Command.Code code, int eventCode, int sid, final ResultCallback<JsonPayload2> callback) {
        List<DlockOpenInfoForV4> infoList;
        Attr attr;
        ArrayMap maps;

        switch (code) {

            case POST:
            case PUT:
                infoList = new ArrayList<>();
                DlockOpenInfoForV4 openInfo = new DlockOpenInfoForV4();
                // sid becomes fp_id and eventCode becomes privil_id. For example,
                // sendTypedCommand(ADD, mark 3, slotId 8) yields fp_id 3 and privil_id 8.
                openInfo.fp_id = sid;
                openInfo.privil_id = eventCode;
                infoList.add(openInfo);
                attr = new Attr("ulfs", infoList);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                attr.setParams(maps);
                sendConfigCommand(attr, code, callback);
                break;
            case DELETE:
                // DELETE reverses nothing: eventCode goes to "pid" and sid to "kls", so
                // sendTypedCommand(DEL, mark 3, slotId 8) sends pid "8" and kls "3".
                attr = new Attr("ulfs", null);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                maps.put("pid", eventCode + "");
                maps.put("kls", sid + "");
                attr.setParams(maps);

                sendConfigCommand(attr, code, callback);
                break;

            default:
        }
    }

    /**
     * Builds the same configuration command as sendConfigCommand, with the same timeouts and
     * headers, but falls back to Remote and shapes the reply differently.
     */
    private void sendConfigCommandRemote(Attr attr, Command.Code code, final ResultCallback<JsonPayload2> callback) {
        AdapterType adapterType = AdapterType.Remote;
        if (DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth))) {
            adapterType = AdapterType.Bluetooth;
        }
        final String url = String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_CGS.getPath(), attr.getAttrName());
        VersionRequest request = new VersionRequest();
        request.req = attr.getAttrValue();
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(this);
        builder.withType(Command.Type.CON);
        builder.withAdapterType(adapterType);
        builder.withOptionSeq(4);
        builder.withCode(code);
        builder.withUri(url);
        builder.withPayload(request);
        builder.withHeaders((Map<String, String>) attr.getParams());
        builder.withReplyTimeout(35000);
        builder.withDelay(35000L);
        builder.withMainThread(true);
        Command command = builder.build();

        // The command is registered with BluetoothTransferControl before its listener is set and
        // before it is sent.
        BluetoothTransferControl.getInstance().registerCommand(command);

        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command sentCommand, Reply reply) {
                SpLogger.logDebug("DoorLock", "devConfigCmdForV4 - url = " + url + ",res:" + reply);
                // With no callback the reply is only logged.
                if (callback == null) {
                    SpLogger.logDebug("DoorLock", "cb  is  null  !!");
                    return;
                }
                // A reply marked as a response is passed on raw. Any other reply has its payload
                // re-read as a CMFingerProInfoReq before it is handed on.
                if (reply.isResponse) {
                    callback.onResultCallback(reply.errorCode, reply.payload);
                }else{
                    CMFingerProInfoReq req = new CMFingerProInfoReq();
                    JsonPayload2 payload = (JsonPayload2) req.fromJson(reply.payload.toJsonString());
                    callback.onResultCallback(reply.errorCode, payload);
                }

            }
        });
        sendCommand(command);
        SpLogger.logDebug("DoorLock", "devConfigCmdForV4 - send: url == " + url);
    }

    /**
     * 门锁卡的配置
     */
    private void configCard(Command.Code code, int value, final ResultCallback<JsonPayload2> callback) {
        List<DlockOpenInfoForV4> infoList;
        Attr attr;
        ArrayMap maps;
        // Only POST, PUT and DELETE build a request; any other code sends nothing and the callback
        // is never called.
        switch (code) {
            case POST:
            case PUT:
                infoList = new ArrayList<>();
                DlockOpenInfoForV4 openInfo = new DlockOpenInfoForV4();
                // card_id is fixed at 1 and value becomes privil_id; DELETE below likewise sends
                // "kls" fixed at "1" and "pid" set to value.
                openInfo.card_id = 1;
                openInfo.privil_id = value;
                infoList.add(openInfo);
                attr = new Attr("ulcs", infoList);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                attr.setParams(maps);
                sendConfigCommand(attr, code, callback);
                break;

            case DELETE:
                attr = new Attr("ulcs", null);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                maps.put("pid", value + "");
                maps.put("kls", 1 + "");
                attr.setParams(maps);

                sendConfigCommand(attr, code, callback);
                break;

            default:
        }
    }

    private void postPrivilege(PrivilegeUserInfo userInfo, final ResultCallback<JsonPayload2> callback) {
        // Used by queryStatus as well as any other posting of records; the privil_id argument is
        // not used by the POST branch.
        configPrivilegeRecord(Command.Code.POST, userInfo, userInfo.privil_id, callback);
    }

    private void configPrivilegeRecord(Command.Code code, PrivilegeUserInfo userInfo, Integer privilegeId, final ResultCallback<JsonPayload2> callback) {
        List<PrivilegeUserInfo> userList;
        Attr attr;
        ArrayMap maps;
        switch (code) {
            case POST:
            case PUT:
                // POST and PUT send a one-element list of the record under "lps". DELETE sends no
                // value and selects the record through the "kls" header holding privilegeId.
                userList = new ArrayList<>();
                userList.add(userInfo);
                attr = new Attr("lps", userList);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                attr.setParams(maps);
                sendConfigCommand(attr, code, callback);
                break;
            case DELETE:
                attr = new Attr("lps", null);
                maps = new ArrayMap<>();
                maps.put("aid", userIndex + "");
                maps.put("aep", password);
                maps.put("kls", privilegeId + "");
                attr.setParams(maps);
                sendConfigCommand(attr, code, callback);
                break;
            default:
        }
    }

    /**
     * 请求设备进行某些操作
     */
    private void sendOperationCommand(Attr attr, final ResultCallback<JsonPayload2> callback) {

        // Operations always use POST on the V4 operations path, with Bluetooth when Connected and
        // Auto otherwise.
        AdapterType adapterType = AdapterType.Auto;
        if (DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth))) {
            adapterType = AdapterType.Bluetooth;
        }
        final String url = String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_OPS.getPath(), attr.getAttrName());
        VersionRequest request = new VersionRequest();
        request.req = attr.getAttrValue();
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(this);
        builder.withType(Command.Type.CON);
        builder.withAdapterType(adapterType);
        builder.withOptionSeq(4);
        builder.withCode(Command.Code.POST);
        builder.withUri(url);
        builder.withPayload(request);
        // Reply timeout and delay are 30000 ms here. Headers come from attr params, which
        // reqKeepAlive does not set.
        builder.withReplyTimeout(30000);
        builder.withDelay(30000L);
        builder.withMainThread(true);
        builder.withHeaders((Map<String, String>) attr.getParams());
        Command command = builder.build();

        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command sentCommand, Reply reply) {
                SpLogger.logDebug("DoorLock", "devOperationCmdForV4 - url = " + url + ",res:" + reply);

                if (callback != null) {
                    callback.onResultCallback(reply.errorCode, reply.payload);
                }
            }
        });

        sendCommand(command);
        SpLogger.logDebug("DoorLock", "devOperationCmdForV4 - send: url == " + url);
    }


    /**
     * Copies the flattened attributes into the DoorLockStatus the UI reads, renaming and remapping
     * some of them; a null input gives null.
     */
    private DoorLockStatus toLockStatus(FingerProSettingInfo info) {

        if (info == null) {
            return null;
        }

        DoorLockStatus lockStatus = new DoorLockStatus();
        lockStatus.lock_state = info.ls;
        lockStatus.inner_handle_status = info.ihs;
        lockStatus.out_handle_status = info.ohs;
        lockStatus.multi_lock_status = info.mls;
        lockStatus.fp_encrypt_level = info.fel;
        lockStatus.voice = info.vol;
        int relockMode = info.rm;
        // rm 2 maps to mode 0 and every other value is shifted up by one: rm 0 gives 1, rm 1 gives
        // 2, rm 3 gives 4.
        lockStatus.mode = 2 == relockMode ? 0 : relockMode + 1;
        lockStatus.always_open = info.ao;
        lockStatus.freeze = info.fs;
        // Any non-zero "mv", such as the 5 written by queryUserList, is reported as 1.
        lockStatus.multi_validation = info.mv == 0 ? 0 : 1;
        lockStatus.multi_auth = info.ma;

        DlockPwdSwitchJson cpInfo = info.cp;
        // A missing switch object and a disabled one both report 0.
        lockStatus.threat_pwd = cpInfo == null || !cpInfo.enable ? 0 : 1;

        lockStatus.lock_picked_alarm = info.lpa;
        lockStatus.battery = info.pwv;
        lockStatus.signal = info.sgn;
        // Remote unlock is always reported as 1, whatever the lock returned.
        lockStatus.remote_unlock = 1;

        lockStatus.wid = info.wid;
        lockStatus.wm = info.wm;
        lockStatus.sn = info.sn;

        // Side effect: a non-empty version string updates the stored firmware version and saves
        // local data, so every status transform can persist data.
        if (!TextUtils.isEmpty(info.ver)) {
            this.firmwareVerion = info.ver;
            this.saveLocalData();
        }

        return lockStatus;
    }

    private PrivilegeUserInfo toPrivilegeUser(DLockAdapterInfo dLockAdapterInfo) {

        PrivilegeUserInfo info = new PrivilegeUserInfo();
        info.user_id = null;
        // The adapter's lock_id becomes the privilege id, which configPrivilegeRecord later uses
        // to address the record.
        info.privil_id = dLockAdapterInfo.base.lock_id;
        info.enable = dLockAdapterInfo.base.enable;
        info.admin_privil = dLockAdapterInfo.base.isHead;
        info.remote_unlock = dLockAdapterInfo.base.remoteLocking;
        info.unlock_multi_lock = dLockAdapterInfo.base.backLocking;

        info.auth_method = dLockAdapterInfo.time.auth_type.getValue();
        info.auth_count = dLockAdapterInfo.time.auth_count;

        // Time buckets are built only when auth_method is 2; for other methods they are not filled
        // here.
        if (info.auth_method == 2) {
            info.auth_time_buckets = new ArrayList<>();
            AuthTimeBucket bucket;
            for (DlockPrivilegeTimeInfo bean : dLockAdapterInfo.time.auth_timeList) {
                bucket = new AuthTimeBucket();
                // Divides by 1000 with integer truncation, so 90500 becomes 90 and 999 becomes 0.
                bucket.begin_time = bean.begin_time / 1000L;
                bucket.end_time = bean.end_time / 1000L;
                bucket.count = bean.count;
                bucket.skip_holiday_valid = bean.skip_holiday_valid;
                bucket.week_valid = bean.week_valid;
                info.auth_time_buckets.add(bucket);
            }
        }

        return info;
    }

    @Override
    public boolean isLegacyProtocol() {
        // Always reports the legacy protocol for this lock class.
        return true;
    }

    @Override
    public int getCoapVer() {
        // Version 4 matches the V4 paths and CoapApiV4 used throughout this class.
        return 4;
    }

    /**远程开锁权限校验结果的回调处理**/
    class VerifyResultCallback implements ResultCallback<Boolean> {

        private String pwd;

        private ResultCallback<Boolean> callback;

        private DoorLockV4 owner;

        VerifyResultCallback(DoorLockV4 owner, String pwd, ResultCallback<Boolean> callback) {
            this.owner = owner;
            this.pwd = pwd;
            this.callback = callback;
        }

        @Override
        public void onResultCallback(int resultCode, Boolean privilege) {
            // Only a 200 result with a true privilege proceeds. A 200 result with a false
            // privilege reports code 4620, and any other code is passed through unchanged with a
            // null value.
            if (200 == resultCode && privilege) {

                // Same length rule as verifyLockPassword. The index is always 0 on this path
                // because no lock user id is fetched.
                if (pwd != null && pwd.length() > 6) {
                    owner.reqPwdByAdapter(pwd, 0, callback);
                } else {
                    DoorlockManager.getInstance().generatePassword(null, owner.id, pwd, new PwdFallbackCallback(this));
                }

            } else if (200 == resultCode) {
                if (callback != null) {
                    callback.onResultCallback(4620, null);
                }
            } else {
                if (callback != null) {
                    callback.onResultCallback(resultCode, null);
                }
            }
        }

        /**
         * Receives the generatePassword result. It reaches the lock through owner.owner, and its
         * callback field is the enclosing VerifyResultCallback's callback.
         */
        class PwdFallbackCallback implements ResultCallback<String> {
            private VerifyResultCallback owner;

            PwdFallbackCallback(VerifyResultCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onResultCallback(int errorCode, String pwd) {
                if (200 == errorCode) {
                    // On 200 the generated password is sent at index 0. Any other code goes to the
                    // caller with a null value.
                    owner.owner.reqPwdByAdapter(pwd, 0, callback);
                } else {
                    if (callback != null) {
                        callback.onResultCallback(errorCode, null);
                    }
                }
            }
        }
    }
}
