package com.cydalin.business.device.interfaces;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;

/**
 * 该接口提供了设备跟操作对象订阅，收取设备反馈的功能
 */
public interface IDeviceSubscribing {
    /**
     * 设备跟操作对象订阅，收取设备反馈
     *
     * @param device 操作对象
     * @param type    操作对象的类别
     */
    boolean subscribeDeviceFeedback(Device device, AdapterType type);

    /**
     * 取消设备跟操作对象订阅，功能同{@link #subscribeDeviceFeedback(Device, AdapterType)}
     */
    void unsubscribeDeviceFeedback(Device device, AdapterType type);

}
