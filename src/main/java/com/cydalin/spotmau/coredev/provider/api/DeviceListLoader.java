package com.cydalin.spotmau.coredev.provider.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 加载或刷新云端对应的设备列表。
 */
public interface DeviceListLoader {

    /**
     * 加载设备列表。
     * @param callback
     */
    void loadDeviceList(ResultCallback<List<DeviceBase>> callback);

    /**
     * 刷新设备列表。
     * @param callback
     */
    void refreshDevices(List<DeviceBase> devList, ResultCallback<List<DeviceBase>> callback);
}
