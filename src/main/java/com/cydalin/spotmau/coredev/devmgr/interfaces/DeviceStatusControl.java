/*
 * Lets a monitor take a device list for a given adapter type and report whether that adapter type
 * is usable. StatusListener receives status results carrying an error code, or updates carrying
 * changed tags, each flagged as local or not.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 设备状态，支持移动和监听状态做出反应
 */
public interface DeviceStatusControl {
    /**
     * 将设备id列表应用到监听器
     */
    void applyDevices(List<DeviceBase> deviceIds, AdapterType adapterType);

    boolean isAvailable(AdapterType adapterType);

    interface StatusListener {
        /**
         * 状态返回，错误码不为空
         *
         * @param deviceIds 设备列表
         * @param error     错误码
         */
        void onStatusResult(List<String> deviceIds, int error, boolean local);

        void onStatusUpdate(List<String> tags, boolean local);
    }
}
