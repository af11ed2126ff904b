/*
 * Registers and unregisters DeviceEventListener instances, and answers per-device state queries
 * asynchronously.
 */
package com.cydalin.business.device.listener;

import com.cydalin.common.ResultCallback;

/**
 * 设备状态监听管理接口
 */
public interface DeviceListenerManager {

    /**
     * 添加设备状态监听 {@link DeviceEventListener}
     */
    public void addListener(DeviceEventListener devEventListener);

    /**
     * 移除设备状态监听 {@link DeviceEventListener}
     */
    public void removeListener(DeviceEventListener devEventListener);

    /**
     * The Boolean result arrives through the callback rather than as a return value, and is looked
     * up by the integer device id.
     */
    public void queryDeviceState(int devId, ResultCallback<Boolean> callback);
}
