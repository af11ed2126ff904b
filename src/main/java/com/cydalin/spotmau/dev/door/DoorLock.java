/*
 * Models a smart door lock. config turns product attribute strings into capability flags, and
 * switches on productId decide feature support and the lock factory. Firmware-dependent checks go
 * through supportVersion. It compares the cached firmware version, or the DeviceStore copy,
 * against a required version; when neither is known, it starts a fetch and answers false. Commands
 * built by getCoapApi are sent through sendCommand, over Bluetooth when that adapter reports
 * Connected and otherwise over Auto. setPassword supplies the value that cancelInput and
 * setLockPickedAlarm send, and sendCode records pendingCode.
 */
package com.cydalin.spotmau.dev.door;

import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.store.DeviceStore;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockExtraInfo;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The capability fields keep the defaults below until config runs, and config only moves them away
 * from those defaults, never back.
 */
public class DoorLock extends DeviceBase {
    /**
     * Zero means no FP_INPUT_n attribute matched; config sets a value from 3 to 12.
     */
    private int fingerprintCount = 0;
    private boolean supportsCard = true; //是否支持卡，默认true，根据attr决定
    private boolean bluetoothOnly = false; //是否只支持蓝牙，默认false，根据attr决定
    private boolean wifiLock=false;//是否是wifi锁

    /**
     * Stays -1 until verifyPassword succeeds on an AutoDoorLock instance, which stores the
     * verified index here.
     */
    protected int userIndex = -1;
    protected String password;
    protected String password2;
    /**
     * Filled from and written to JSON by setExtraData and getExtraData; null when no extra data
     * was given.
     */
    public DoorLockExtraInfo extraInfo;

    public int getFingerprintCount() {
        return fingerprintCount;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Set by sendCode to the last code sent for unlocking, and read back through getPendingCode.
     */
    protected String pendingCode;

    /**
     * 锁类型
     */
    public enum LcokFactory {
        /**
         * Values returned by getLockFactory; UNKNOW covers every productId not listed there.
         */
        SPT, YW, VOC, MOLI,JUNLAN,ZHANGMENG,UNKNOW
    }

    private boolean simpleVolume=false; //精简音量

    private boolean tempPassword=false; //是否支持临时密码

    public DoorLock(String id, int productId, CategoryType category) {
        super(id, productId, category);
    }

    @Override
    public void config() {
        super.config();

        // A null or empty list skips every check below, so all capabilities keep their current
        // values.
        List<String> attrs = ProductManager.Companion.getInstance().getAttrs(productId);

        SpLogger.info("DoorLock", "attrs=" + attrs+",devId="+id+",productId="+productId);
        if (attrs != null && attrs.size() > 0) {
            // The chain stops at the first match, so with both FP_INPUT_3 and FP_INPUT_8 present
            // the count is 3; with no match the count is left unchanged.
            if(attrs.contains("FP_INPUT_3")) {
                fingerprintCount=3;
            }else if(attrs.contains("FP_INPUT_4")) {
                fingerprintCount=4;
            }else if(attrs.contains("FP_INPUT_5")) {
                fingerprintCount=5;
            }else if(attrs.contains("FP_INPUT_6")) {
                fingerprintCount=6;
            }else if(attrs.contains("FP_INPUT_7")) {
                fingerprintCount=7;
            }else if(attrs.contains("FP_INPUT_8")) {
                fingerprintCount=8;
            }else if(attrs.contains("FP_INPUT_9")) {
                fingerprintCount=9;
            }else if(attrs.contains("FP_INPUT_10")) {
                fingerprintCount=10;
            }else if(attrs.contains("FP_INPUT_11")) {
                fingerprintCount=11;
            }else if(attrs.contains("FP_INPUT_12")) {
                fingerprintCount=12;
            }

            // Each flag is checked on its own and can only be switched away from its default; an
            // absent attribute never resets it.
            if (attrs.contains("NO_CARD")){
                supportsCard=false;
            }
            if(attrs.contains("BT_LOCK")){
                bluetoothOnly=true;
            }
            if(attrs.contains("WIFI_LOCK")){
                wifiLock=true;
            }
            if(attrs.contains("SIMPLE_VOLUME")){
                simpleVolume=true;
            }
            if(attrs.contains("TEMP_PWD")){
                tempPassword=true;
            }
        }
    }

    /**
     * Only the first CBox registered in DeviceCenter is asked. With no CBox present the answer is
     * true, so the lock's own rules decide.
     */
    protected boolean isCBoxSupportIgnoreLockId() {

        final List<DeviceBase> devs = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        if (devs != null && !devs.isEmpty()) {
            final CBox cBox = (CBox) devs.get(0);
            return cBox.isSupportIgnoreLockId();
        }
        return true;
    }

    public boolean isSupportsCard() {
        return supportsCard;
    }



    @Override
    public String getExtraData() {
        // Returns null instead of a JSON string when no extra info is set.
        return null == extraInfo ? null : JsonUtils.toJson2(extraInfo);
    }

    @Override
    public void setExtraData(String extraData) {
        // A null or empty string clears extraInfo instead of being parsed.
        if (!TextUtils.isEmpty(extraData))
            extraInfo = (DoorLockExtraInfo) JsonUtils.fromJson2(extraData, DoorLockExtraInfo.class);
        else
            extraInfo = null;
    }

    public boolean isProduct2005Or2006() {
        return 2005 == productId || 2006 == productId;
    }

    public boolean isProduct2002Or2003() {
        return 2002 == productId|| 2003 == productId;
    }


    @Override
    public boolean isBluetoothLock() {
        // Always false at this level, even when config found BT_LOCK; that attribute is reported
        // by isOnlyBluetooth instead.
        return false;
    }

    @Override
    public boolean isOnlyBluetooth() {
        return bluetoothOnly;
    }

    /**
     * 是否支持反锁
     */
    public boolean isSupportBackLocking() {

        // The listed products never support back locking, and 2004 and 2005 need firmware at or
        // above the given version. Any other productId is taken as supported.
        switch (productId) {
            case 2002:
            case 2003:
            case 6005:
            case 6007:
            case 6008:
            case 2011:
            case 2013:
            case 2018:
            case 2019:
                return false;
            case 2004:
                // supportVersion answers false while the firmware version is still unknown, so
                // this result can turn true once the version has been fetched.
                return supportVersion("1.00.76.0613.3.01.60.0611");
            case 2005:
                return supportVersion("1.00.80.0628.4.01.17.0706");
            default:
                return true;
        }
    }

    @Override
    public boolean isSupportIgnoreLockId() {
        // Unlisted products default to true. 2010, 2011 and 2012 depend only on firmware, and 2004
        // also depends on the CBox.
        switch (productId) {
            case 2002:
            case 2003:
                return false;
            case 2004:
                // 2004 needs both a CBox that allows it and firmware at or above the given
                // version. With no CBox registered, only the firmware check matters.
                if (isCBoxSupportIgnoreLockId()) {
                    return supportVersion("1.00.84.0920.3.01.64.0702");
                }
                return false;
            case 2005:
            case 2006:
                return false;
            case 2010:
                return supportVersion("4.00.02.0606");
            case 2011:
                return supportVersion("1.00.01.0705");
            case 2012:
                return supportVersion("1.00.02.0619");
            default:
                return true;
        }
    }

    public boolean isProduct2004() {
        return 2004 == productId ;
    }


    public boolean isWifiLock() {
        return wifiLock;
    }

    public boolean isProduct2011Or2013() {
        return 2011 == productId || 2013 == productId ;
    }

    public boolean hasFeatureSet(){
        // The switch has no default, so any productId not listed, including unknown ones, falls
        // through to false.
        switch (productId){
            case 2010:
            case 2011:
            case 2012:
            case 2013:
            case 2014:
            case 2004:
            case 2005:
            case 2006:
            case 6004:
            case 2018:
            case 2019:
            case 6007:
            case 6008:
                return true;
        }
        return false;
    }

    public boolean isSimpleVolume() {
        return simpleVolume;
    }

    public boolean isTempPassword() {
        return tempPassword;
    }

    public boolean isNotProduct6006() {
        return 6006 != productId;
    }

    /**
     * 判断锁厂家
     */
    public boolean isKnownLockFactory() {
        // True only for the VOC, MOLI, ZHANGMENG and JUNLAN factories; SPT, YW and UNKNOW give
        // false. For example, productId 6005 maps to MOLI and passes, while 2004 maps to SPT and
        // fails.
        return LcokFactory.VOC.equals(getLockFactory(productId)) || LcokFactory.MOLI.equals(getLockFactory(productId))
                || LcokFactory.ZHANGMENG.equals(getLockFactory(productId)) || LcokFactory.JUNLAN.equals(getLockFactory(productId));
    }

    /**
     * 判断锁厂家
     */
    public LcokFactory getLockFactory(int productId) {
        // Classifies the parameter rather than the field, so it works for any productId; unlisted
        // ids map to UNKNOW.
        switch (productId) {
            case 2018:
            case 2019:
            case 6000:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2010:
            case 2011:
            case 2012:
            case 2013:
                return LcokFactory.SPT;
            case 6002:
            case 6003:
            case 6004:
            case 6006:
                return LcokFactory.VOC;
            case 2014:
            case 6009:
                return LcokFactory.YW;
            case 6005:
                return LcokFactory.MOLI;
            case 6008:
                return LcokFactory.JUNLAN;
            case 6007:
                return LcokFactory.ZHANGMENG;
            default:
                return LcokFactory.UNKNOW;
        }
    }

    @Override
    public boolean supportVersion(String version){
        // Any exception from lookup, parsing or comparison is logged, and the method then returns
        // false.
        try {

            String verS = null;
            // The cached firmwareVerion field takes priority; the stored device record is only
            // read when that field is empty.
            String version4=firmwareVerion;
            if(!TextUtils.isEmpty(version4)){
                verS=version4;
            } else {
                DeviceBase device = DeviceStore.getInstance().queryDevice(id);
                if (device == null || TextUtils.isEmpty(device.firmwareVerion)) {
                    // Products 2002, 2003 and 2004 ask the lock for its firmware version and cache
                    // it with saveLocalData on status 200 with a non-empty value; other products
                    // request real-time status instead. Either way this call answers false, and a
                    // later call may see the fetched value.
                    if(isProduct2002Or2003() || isProduct2004()) {
                        reqFirmwareVer("firmware", new ResultCallback<String>() {
                            @Override
                            public void onResultCallback(int status, String s) {
                                if (200 == status) {
                                    if (!TextUtils.isEmpty(s)) {
                                        firmwareVerion = s;
                                        saveLocalData();
                                    }
                                }
                            }
                        });
                    }else{
                        queryRealTimeStatus(null);
                    }
                    return false;
                }
                verS=device.firmwareVerion;
            }

            // Segments compare left to right, as numbers when both are all digits, otherwise as
            // text. Example: "1.00.80.0628" against
            // "1.00.76.0613" stops at "80" versus "76" and passes.
            String[] sp = verS.split("\\.");
            String[] sp1 = version.split("\\.");
            int len = Math.min(sp.length, sp1.length);
            //开始比较
            int result=0;
            for (int i=0;i<len;i++)
            {
                result=compareSegment(sp[i],sp1[i]);
                if (result!=0){
                    break;
                }
            }
            // When every shared segment is equal, the segment counts decide. "1.00.76.0613.3"
            // against "1.00.76.0613" gives 1 and passes, while the reverse gives -1 and fails.
            if (result==0)
            {
                result=sp.length-sp1.length;
            }
            // Equal versions give 0 and pass, so the check means at least the required version.
            return result >= 0;
        }catch (Exception e){
            SpLogger.logError("DoorLock", Log.getStackTraceString(e));
        }
        return false;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Cancels the input in progress on the lock, sending the stored password with the request.
     */
    public void cancelInput(int cmd, final ResultCallback<String> callback) {
        // this.password is whatever setPassword last stored, and is null if it was never called.
        Command command = getCoapApi().cancelInput(cmd, this.password, callback);
        if (command != null) {
            // Bluetooth is chosen only when that adapter reports Connected; otherwise Auto is set.
            // A null command is not sent.
            command.setAdapterType( DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth))?AdapterType.Bluetooth:AdapterType.Auto);
            sendCommand(command);
        }
    }

    // Sends the lock-picked alarm switch; secFlag 1 turns it on.
    public void setLockPickedAlarm(int secFlag, final ResultCallback<JsonPayload2> callback) {
        // secFlag values other than 1 send false. Unlike cancelInput, no adapter type is set here.
        sendCommand(getCoapApi()
                .setLockPickedAlarm(1 == secFlag, this.password,callback));
    }

    public String getPendingCode() {
        return pendingCode;
    }

    /**
     * Asks DoorlockManager to generate a password from code. Only on status 200 is the generated
     * value sent to the lock; any other status reaches the callback with null.
     */
    public void verifyPassword(int index, final String code, final ResultCallback<String> callback) {
        DoorlockManager.getInstance().generatePassword(null, id, code, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String s) {
                if (200 == status) {
                    // Only an AutoDoorLock records the index, and it does so before the lock has
                    // confirmed the password.
                    if (DoorLock.this instanceof AutoDoorLock) {
                        DoorLock.this.userIndex = index;
                    }

                    // The adapter is picked when the generated password arrives, not when
                    // verifyPassword was called.
                    AdapterType adapterType = DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Bluetooth)) ? AdapterType.Bluetooth : AdapterType.Auto;
                    sendVerifiedPassword(adapterType, index, s, callback);
                } else {
                    if (null != callback)
                        callback.onResultCallback(status, null);
                }
            }
        });
    }

    /**
     * The callback receives the lock's status together with the generated code instead of the
     * lock's payload, so callers get the code that was actually sent.
     */
    private void sendVerifiedPassword(AdapterType adapterType, int index, final String code, final ResultCallback<String> callback) {
        Command command = getCoapApi()
                .verifyPassword(index, code, new ResultCallback<JsonPayload2>() {
                    @Override
                    public void onResultCallback(int status, JsonPayload2 jsonPayload2) {
                        if (null != callback)
                            callback.onResultCallback(status, code);
                    }
                });
        if (command != null)
            command.setAdapterType(adapterType);
        sendCommand(command);
    }

    /**
     * callback must not be null, since it is called directly. With fromCoap true, the privilege is
     * granted at once without a lookup. Otherwise the member privileges from DeviceNode are
     * searched for an entry whose device_id matches this lock and a privilege whose id is
     * remote_unlock, and a value of 1 means true.
     */
    void checkRemoteUnlockPrivilege(boolean fromCoap, final int userId, final int objId, final ResultCallback<Boolean> callback) {
        if (fromCoap) {
            callback.onResultCallback(200, true);
        } else {
            ((DeviceNode) ComponentRegistry.getComponent(DeviceNode.class)).getState()
                    .getMemberPrivileges(fromCoap, userId, objId, new ResultCallback<ArrayList<MemberPrivilegeInfo>>() {
                        @Override
                        public void onResultCallback(int status, ArrayList<MemberPrivilegeInfo> memberPrivilegeInfos) {
                            // A failed status, a null or empty list, or no matching entry all
                            // report false with the returned status.
                            if (200 == status
                                    && memberPrivilegeInfos != null && !memberPrivilegeInfos.isEmpty()) {
                                for (MemberPrivilegeInfo memberPrivilegeInfo : memberPrivilegeInfos) {
                                    if (DoorLock.this.id.equals(memberPrivilegeInfo.device_id)) {
                                        if (memberPrivilegeInfo.privileges != null && !memberPrivilegeInfo.privileges.isEmpty()) {
                                            for (MemberPrivilegeInfo.Privilege privilege : memberPrivilegeInfo.privileges) {
                                                if ("remote_unlock".equals(privilege.id)) {
                                                    callback.onResultCallback(status, 1 == privilege.value);
                                                    // Returning on the first match keeps the callback
                                                    // from firing a second time through the false call
                                                    // after the loop.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                callback.onResultCallback(status, false);
                            } else {
                                callback.onResultCallback(status, false);
                            }
                        }
                    });
        }
    }

    public void setRemoteUnlockPrivilege(boolean fromCoap, int userId, int objId, String extra, ResultCallback<Boolean> callback) {

    }

    public void setRemoteUnlock(boolean remoteUnlock, ResultCallback<Boolean> callback) {

    }

    public void setMemberPrivilege(boolean fromCoap, int memberId, int privilegeType, String privilegeExtra, ResultCallback<Boolean> callback) {

    }

    public void sendCode(AdapterType adapterType, String code, int validPeriod, final ResultCallback<Boolean> callback) {
        // pendingCode is recorded before sending, so it holds the code whatever the outcome. The
        // caller picks the adapter, and validPeriod is passed to the unlock command unchanged.
        pendingCode = code;
        Command command = getCoapApi().unlock(code, validPeriod, callback);
        if (command != null)
            command.setAdapterType(adapterType);
        sendCommand(command);
    }

    public void disableThreatPassword(ResultCallback<JsonPayload2> callback) {

    }

    public void queryStatus(ResultCallback<JsonPayload2> callback) {

    }

    public void sendTypedCommand(DoorLockCmdType type, int index, int cmd, ResultCallback<JsonPayload2> callback) {

    }

    public void sendTypedCommandByIndex(DoorLockCmdType type, int index, ResultCallback<JsonPayload2> callback) {

    }

    public void sendTypedCommandWithText(DoorLockCmdType type, int index, String text, int value, ResultCallback<JsonPayload2> callback) {

    }

    public void setVoice(int index, ResultCallback<JsonPayload2> callback) {

    }

    public void queryUserList(int index, ResultCallback<JsonPayload2> callback) {

    }

    public void startCardEnrollment(int type, ResultCallback<Integer> callback) {

    }

    public void startFingerprintEnrollment(int userId, ResultCallback<Integer> callback) {

    }

    public void queryIntegerSettingWithText(int cmdType, String text, ResultCallback<Integer> callback) {

    }

    public void sendIndexedCommand(int index, String cmd, ResultCallback<JsonPayload2> callback) {

    }

    public void verifyCode(String cmd, ResultCallback<String> callback) {

    }

    public void queryInfoByString(String cmd, ResultCallback<JsonPayload2> callback) {

    }

    public void deleteUser(int index, ResultCallback<String> callback) {

    }

    public void bindAdapter(DLockAdapterInfo adapterInfo, ResultCallback<JsonPayload2> callback) {

    }

    public void setLockEnabled(boolean enabled, ResultCallback<JsonPayload2> callback) {

    }

    public boolean isLegacyProtocol() {
        return false;
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String payload) {
        // Returns null for any payload at this level.
        return null;
    }
}
