/*
 * Callback-based operations against the device cloud: binding, profile, token, settings, flags,
 * upgrade log and member privileges, plus sending a command string to a device. Results arrive
 * through a ResultCallback instead of a return value. modifyDeviceName is the only method with a
 * body, and it forwards to sendDeviceCommand.
 */
package com.cydalin.spotmau.coredev.provider.api;

import app.net.http.model.ApiResponse;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.api.DeviceCapability;
import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeList;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeLogReq;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.coredev.cloud.bean.PrivilegeUpdateReq;
import com.cydalin.spotmau.coredev.cloud.bean.RingCallConfig;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.UserAccount;

import java.util.ArrayList;
import java.util.Map;

/**
 * 设备相关的HTTP OPEN API。
 */
public interface CloudApi extends DeviceCapability {

    /**
     * The result keeps the ApiResponse wrapper, matching CloudService.bindDeviceRequest; every
     * other method here delivers the bare data.
     */
    void bindDevice(String sn, int createdAt, ResultCallback<ApiResponse<UserAccount>> apiCallback);

    void checkDeviceBinding(String devid, String userId, ResultCallback<Boolean> callback);

    /**
     * The callback type matches the response body of CloudService.getDeviceProfile.
     */
    void getDeviceProfile(String devid, ResultCallback<ArrayList<CloudStorageInfo>> callback);

    void sendDeviceCommand(Object tag, DeviceBase device, String command, ResultCallback<String> callback);

    void getDeviceBaseInfo(String deviceId, ResultCallback<DeviceBaseInfo> callback);

    void getDeviceToken(DeviceBase base, ResultCallback<String> callback);

    /**
     * RingCallConfig is also the type CloudService reads from and posts to the /v5 setting
     * endpoint.
     */
    void getDeviceSettings(String devId, String cmdCode, ResultCallback<RingCallConfig> callback);

    void updateDeviceSettings(String devId, RingCallConfig config, ResultCallback<Void> callback);

    /**
     * Flags arrive as a name-to-integer map, the same shape CloudService.updateDeviceFlags posts.
     */
    void getDeviceFlags(String devId, ResultCallback<Map<String, Integer>> callback);

    void updateDeviceInfo(String devId, String name, int mode, int flag, ResultCallback<Void> callback);

    /**
     * 拉取升级记录
     * @param tag
     * @param req
     * @param callback
     */
    void fetchUpgradeLog(Object tag, DeviceUpgradeLogReq req, ResultCallback<DeviceUpgradeList> callback);

    void setMemberPrivileges(int homeId, int uid, ArrayList<PrivilegeUpdateReq> req, ResultCallback<Boolean> callback);

    void getMemberPrivileges(boolean forMember, int homeId, int uid, ResultCallback<ArrayList<MemberPrivilegeInfo>> callback);

    /**
     * The name the rename screens call: sendDeviceCommand sends the new name of the device.
     */
    default void modifyDeviceName(Object tag, DeviceBase device, String name, ResultCallback<String> callback) {
        // The name is passed unchanged as the command argument, so an implementation of
        // sendDeviceCommand also defines rename behaviour unless it overrides this default.
        sendDeviceCommand(tag, device, name, callback);
    }
}
