package com.cydalin.business.device.interfaces;

import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.net.bean.GetDevBaseInfoRes;

import java.util.List;

import org.json.JSONObject;

/**
 * 该接口,提供了于设备相关的云端交互操作
 *
 */
public interface IDeviceCloudService extends RequestCancelable {
    /**
     * @param userinfo
     * @param cb
     */
    void requestCloudDeviceList(Object flags, User userinfo, OnCallback<List<Device>> cb);

    /**
     * 在线设备列表请求
     *
     * @param cb 设备列表回调
     */
    void requestOnlineDeviceList(OnCallback<List<Device>> cb);

    /**
     * 更新云端设备的昵称
     */
    @Deprecated
    void requestUpdateDeviceNickName(Device dev, User userinfo, String call, OnCallback<String> cb);

    /**
     * 请求云端设备的昵称
     */
    @Deprecated
    void requestDeviceNickName(Object flags, Device dev, User userinfo, OnCallback<String> cb);

    /**
     * Updates one key/value pair of device info per call, so several fields need several requests.
     * flags is an Object tag of the kind cancelRequest from RequestCancelable takes.
     */
    void requestUpdateDeviceInfo(Object flags, Device dev, String callId, String key, String value, OnCallback<String> cb);

    /**
     * Reads all listed keys in one request and delivers them together as a single JSONObject, not
     * one callback per key.
     */
    void requestDeviceInfo(Object flags, Device dev, String[] keys, OnCallback<JSONObject> cb);

    /**
     * 获取设备，公共基本信息，提供给不需要登录的情况下使用
     */
    void requestDeviceBaseInfo(Object flags, String deviceId, OnCallback<GetDevBaseInfoRes> cb);

    /**
     * 更新设备私有数据
     */
    void requestUpdateDevicePrivateInfo(Object flags, Device dev, User userinfo, String attr, OnCallback<String> cb);


    /**
     * 请求设备的私有数据
     */
    void requestDevicePrivateInfo(Object flags, Device dev, User userinfo, String[] attrs, OnCallback<JSONObject> cb);

    /**
     * 请求设备绑定的其他用户
     *
     * @param callback
     */
    void requestDeviceBoundUser(Object flags, User user, Device dev, OnCallback<List<User>> callback);

    /**
     * 功能描述：请求设备重命名
     *
     * @param user
     * @param deviceName
     */
    void requestUpdateDeviceName(Object flags, Device device, User user, String deviceName, OnCallback<String> cb);

    /**
     * 解绑设备
     *
     * @param user
     * @param cb
     */
    void unbindOtherUserBound(Object flags, User user, Device dev, int[] userids, OnCallback<String> cb);

    /**
     * 更新本地cache的设备状态，主要是在线离线
     *
     * @param devicelist
     */
    void updateCloudDeviceOnlineState(List<Device> devicelist);

    /**
     * 获取设备日志
     *
     * @param devId
     * @param startTime
     * @param endTime
     * @param type      日志类型
     * @param type_cnt  日志类型个数
     * @param types     类型
     * @param pageNo    页数
     * @param pageSize  每页数量
     * @param cb
     */
    void getDeviceLog(Object flags, String devId, String startTime, String endTime,
                      int type, int type_cnt, String types, int pageNo, String pageSize, OnCallback<List<FamilyDevLog>> cb);
}
