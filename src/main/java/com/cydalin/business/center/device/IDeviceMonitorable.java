/*
 * Declares the device-monitoring contract. Callers add devices to a watch list, optionally with a
 * frequency and timeout, and can then update, pause, restart or remove them by id or by device.
 * They can read a device's connection state and status string, or change the status. State changes
 * reach callers through the IMonitor listener types, which are registered and removed in matching
 * add/remove pairs. Most lookups come in both a String-id and a Device overload.
 */
package com.cydalin.business.center.device;

import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

public interface IDeviceMonitorable {
    /**
     * --------------------- 设备监视 ---------------------
     */

    // 添加设备到监视列表
    public void addDeviceMonitorable(Device dev);

    // 添加设备到监视列表，指定监视频率和超时时间
    public void addDeviceMonitorable(Device dev, int frequency,
                                     int maxFrequency);

    // 更新设备到监视列表，指定监视频率和超时时间
    public void updateDeviceMonitorable(String devId, int overtime,
                                        int interval);

    // 更新设备到监视列表，指定监视频率和超时时间
    public void updateDeviceMonitorable(Device dev, int overtime, int interval);

    // 从列表中删除设备
    public void removeDeviceMonitorable(Device dev);

    // 从列表中删除设备
    public void removeDeviceMonitorable(String devId);

    // 获取监视设备对象（可修改状态的设备对象）
    public Monitorable getMonitorDevice(String devId);

    // 获取设备的连接状态
    public DeviceConnectState getDeviceConnectState(String devId);

    // 获取设备的连接状态
    public DeviceConnectState getDeviceConnectState(Device dev);

    /**
     * Device overload of getMonitorDevice, which pairs with the String-id form above.
     */
    public Monitorable getMonitorDevice(Device dev);

    // 恢复设备监视（用于暂停监视后恢复）
    public void restartDeviceMonitorable(String devId);

    // 暂停设备监视
    public void pauseDeviceMonitorable(String devId);

    /**
     * --------------------- 监视状态改变侦听 ---------------------
     */

    // 添加设备状态侦听
    public void addOnRealTimeStateListener(IMonitor.OnRealTimeStateListener l);

    // 删除设备状态侦听
    public void removeOnRealTimeStateListener(IMonitor.OnRealTimeStateListener l);

    // 获取设备状态
    public String getMonitorDeviceStatus(String devId);

    // 更新设备状态
    public Monitorable updateMonitorDeviceStatus(String devId, String status);

    // 添加设备事件侦听
    public void addOnDeviceEventListener(IMonitor.OnDeviceEventListener l);

    // 删除设备事件侦听
    public void removeOnDeviceEventListener(IMonitor.OnDeviceEventListener l);

    // 添加设备连接状态侦听
    public void addOnConnectionChangeListener(IMonitor.OnConnectionChangeListener l);

    // 删除设备连接状态侦听
    public void removeOnConnectionChangeListener(IMonitor.OnConnectionChangeListener l);

}
