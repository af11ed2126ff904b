/*
 * Defines the family and home operations offered to the rest of the app. Almost every method takes
 * its inputs plus a ResultCallback that receives the outcome instead of a return value. Only
 * hasHome, getCachedHomes, getAccountManager and getDeviceManager return a value directly. Several
 * methods take the same bean types that FamilyRetrofitApi posts, such as CancelInviteReq,
 * InviteUnregisteredReq and FamilyLevelSettingRequest. Event traffic uses the nested EventListener
 * type: setListener adds one, removeListener drops one, and postEvent takes the same int and
 * Object pair that onResult receives.
 */
package com.cydalin.spotmau.family.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.AiVoiceBoxRes;
import com.cydalin.spotmau.family.bean.CancelInviteReq;
import com.cydalin.spotmau.family.bean.FamilyApplicant;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyLevelSettingRequest;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.bean.InviteUnregisteredReq;
import com.cydalin.spotmau.family.bean.MdbLockInfo;
import com.cydalin.spotmau.family.bean.PhoneNumberStatus;
import com.cydalin.spotmau.family.bean.WeatherData;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.spotmau.zone.manager.ZoneManager;

import java.util.List;

public interface FamilyService {

    /**
     * Single-method callback for a yes or no outcome, installed through setCallback.
     */
    public interface BooleanCallback {
        void onResult(boolean z);
    }

    /**
     * Receives an int code and an untyped payload, the same pair postEvent takes, so a listener
     * has to cast the Object according to the code.
     */
    public interface EventListener {
        void onResult(int i, Object obj);
    }

    void auditApply(String str, int i, int i2, ResultCallback<Boolean> resultCallback);

    void auditInvite(String str, int i, ResultCallback<Boolean> resultCallback);

    void checkPhoneNumber(String str, int i, String str2, ResultCallback<PhoneNumberStatus> resultCallback);

    void cancelHomeApply(String str, int i, ResultCallback<String> resultCallback);

    void cancelInvite(String str, int i, int i2, ResultCallback<String> resultCallback);

    void cancelJoinApply(String str, int i, ResultCallback<String> resultCallback);

    /**
     * Takes the CancelInviteReq type that FamilyRetrofitApi.cancelUnregisterInvite posts.
     */
    void cancelUnregisteredInvite(String str, CancelInviteReq cancelInviteReq, ResultCallback<Boolean> resultCallback);

    void clear();

    void createHome(String str, String str2, String str3, String str4, ResultCallback<FamilyInfo> resultCallback);

    void exitHome(String str, int i, int i2, ResultCallback<String> resultCallback);

    /**
     * Delivers a String from three int arguments, whereas getHomeEnvInfo takes three booleans and
     * delivers parsed WeatherData.
     */
    void fetchHomeEnvInfo(String str, int i, int i2, int i3, ResultCallback<String> resultCallback);

    ZoneManager getAccountManager();

    void getAllMembers(ResultCallback<List<FamilyMemberInfo>> resultCallback);

    /**
     * Delivers DeviceBase objects, not the DeviceInfo items that FamilyRetrofitApi.getBindDevices
     * returns.
     */
    void getBindDevices(int i, ResultCallback<List<DeviceBase>> resultCallback);

    void getBlacklist(String str, int i, ResultCallback<List<FamilyMemberInfo>> resultCallback);

    /**
     * Answers synchronously, unlike getHomesByUser, which delivers its list through a callback.
     * hasHome likewise returns its boolean directly.
     */
    List<FamilyInfo> getCachedHomes();

    SceneController getDeviceManager();

    void getHomeApplys(String str, int i, ResultCallback<List<FamilyApplicant>> resultCallback);

    void getHomeEnvInfo(String str, boolean z, boolean z2, boolean z3, ResultCallback<WeatherData> resultCallback);

    void getHomeInfo(String str, int i, ResultCallback<FamilyInfo> resultCallback);

    void getHomeInfoByDevice(String str, String str2, ResultCallback<FamilyInfo> resultCallback);

    void getHomeInfoByDevices(String str, int i, List<String> list, ResultCallback<FamilyInfo> resultCallback);

    void getHomeMembers(String str, int i, ResultCallback<List<FamilyMemberInfo>> resultCallback);

    void getHomesByUser(String str, ResultCallback<List<FamilyInfo>> resultCallback);

    void getInvites(String str, ResultCallback<List<FamilyInviteInfo>> resultCallback);

    void getJoinApplies(String str, ResultCallback<List<FamilyApply>> resultCallback);

    void getServerTime(ResultCallback<Long> resultCallback);

    void getUnregisteredInvites(String str, int i, ResultCallback<List<FamilyUnregisterInviteInfo>> resultCallback);

    void getUserInvites(String str, ResultCallback<List<FamilyUserInvite>> resultCallback);

    void getVoiceSetting(ResultCallback<AiVoiceBoxRes> resultCallback);

    void grantHomePerm(String str, int i, ResultCallback<Boolean> resultCallback);

    boolean hasHome(String str);

    void inviteMember(String str, int i, int i2, String str2, ResultCallback<String> resultCallback);

    /**
     * Accepts an InviteUnregisteredReq built by the caller, the body type that
     * FamilyRetrofitApi.inviteUnregisterMember posts.
     */
    void inviteUnregisteredMember(String str, InviteUnregisteredReq inviteUnregisteredReq, ResultCallback<Boolean> resultCallback);

    void joinApply(String str, int i, int i2, ResultCallback<String> resultCallback);

    void postEvent(int i, Object obj);

    void registerUnregisteredMember(String str, int i, String str2, String str3, String str4, ResultCallback<String> resultCallback);

    void removeListener(EventListener eventListener);

    void searchHome(String str, String str2, ResultCallback<FamilySearchInfo> resultCallback);

    void setAutoRefresh(boolean z);

    void setCallback(BooleanCallback booleanCallback);

    void setEnabled(boolean z, ResultCallback<Boolean> resultCallback);

    void setHomeInfo(String str, int i, ResultCallback<String> resultCallback);

    void setHomeName(String str, String str2, int i, ResultCallback<String> resultCallback);

    void setListener(EventListener eventListener);

    void setMemberRole(String str, int i, int i2, String str2, int i3, ResultCallback<Boolean> resultCallback);

    /**
     * Takes a FamilyLevelSettingRequest, the type FamilyRetrofitApi.setMsgLevel posts, built
     * through any of its three constructors.
     */
    void setMsgAlertLevel(String str, FamilyLevelSettingRequest familyLevelSettingRequest, ResultCallback<Boolean> resultCallback);

    void deleteUser(String str, int i, String str2, ResultCallback<Boolean> resultCallback);

    /**
     * Takes a list of MdbLockInfo, the element type of FamilyOperationRequest.mdb_lock_map.
     */
    void updateLockMap(String str, int i, List<MdbLockInfo> list, ResultCallback<String> resultCallback);
}
