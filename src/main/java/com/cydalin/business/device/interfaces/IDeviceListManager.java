package com.cydalin.business.device.interfaces;

import com.cydalin.business.user.bean.User;
import com.cydalin.core.hal.bean.Device;

import java.util.List;

/**
 * 功能描述：本地设备缓存管理器
 *
 */
public interface IDeviceListManager {
    /**
     * 获取缓存设备列表
     *
     * @return
     */
    List<Device> getDeviceList();

    /**
     * 添加设备
     *
     * @param dev
     * @param isNotified
     */
    void addDevice(Device dev, boolean isNotified);

    /**
     * 将设备添加到本地
     * 1 不覆盖用户昵称
     * 2  设备来源为设备搜索
     *
     * @param dev
     * @param isNotified
     */
    void addDeviceFoundDevice(Device dev, boolean isNotified);

    /**
     * 替换一个设备，根据设备devId替换
     *
     * @param dev
     * @param isNotified
     */
    void replaceDevice(Device dev, Device source, boolean isNotified);

    /**
     * 替换一个设备
     *
     * @param source
     * @param isNotified
     */
    void replaceDevice(String devId, Device source, boolean isNotified);

    /**
     * Changes only the cached nickname of dev. isNotified has the same role as in addDevice and
     * removeDevice.
     */
    void modifyDeviceNickName(Device dev, String nick, boolean isNotified);

    /**
     * 移除一个设备
     *
     * @param dev
     * @param isNotified
     */
    void removeDevice(Device dev, boolean isNotified);

    void clearAllDeviceList();

    void clearAllCloudDevices();

    void saveAllCloudDevices();

    /**
     * String-keyed counterpart of removeDevice(Device, boolean), for callers that hold only the
     * devId.
     */
    void removeDeviceById(String devId, boolean isNotified);

    /**
     * Lookup by devId, the same key that replaceDevice(String, ...) and removeDeviceById use.
     */
    Device getDeviceById(String devId);

    /**移动设备
     * @param dev
     * @param dev2
     * @param isNotified
     */
    void move(Device dev, Device dev2, boolean isNotified);
    
    /**移动设备
     * @param position1
     * @param position2
     * @param isNotified
     */
    void move(int position1, int position2, boolean isNotified);

    /**
     * 处理设备与用户离开绑定的状态
     * 只要涉及到多个设备的绑定状态用户管理，都应该要进行处理
     * 比如：当用户解绑一个设备的时候，如果
     * 1 其他设备绑定的用户都被解绑了，需要进行设备所属转移
     * 2  临时用户绑定的服务器设备，都需要进行转移
     *
     * @param dev 待解除绑定的设备
     */
    void tranfromDeviceWhenUnbound(Device dev, User user);

    /**
     * 处理设备与用户绑定状态相关
     *
     * @param dev 绑定的设备
     */
    Device transformDeviceWhenBound(Device dev, User curuser);

    /**
     * 对于假设备相关的清理
     * */
    void removeAllFakeDevices();
}
