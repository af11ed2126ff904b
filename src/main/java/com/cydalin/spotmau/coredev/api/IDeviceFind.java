/*
 * Contract for discovering devices: callers can set a timeout and callbacks, then start a timed
 * search, optionally limited to a gateway type; results arrive as single devices or lists, and
 * failures arrive as a BaseRuntimeException.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.exception.BaseRuntimeException;

import java.util.List;

/**
 * 设备搜索器
 */
public interface IDeviceFind {

    /**
     * All, V1 or V4 selects which gateway types startFindByType searches for.
     */
    enum FindType {
        All,
        V1,
        V4,
    }
    interface FindCallback {
        void onDeviceFound(DeviceBase devices);
        void onDevicesFound(List<DeviceBase> devices);
        void onFindError(BaseRuntimeException error);
    }

    /**
     * 开始指定时长的搜索。时长到达后，自动停止本次搜索。
     */
    void startFind();

    /**
     * 设置搜索时长
     *
     * @param timeout 搜索时长
     */
    void setFindTimeout(long timeout);

    /**
     * 开始搜索指定网关类型的网关设备
     *
     * @param type 搜索类型
     */
    void startFindByType(FindType type);

    /**
     * 设置搜索回调
     */
    void setFindCallback(FindCallback callback);

    /**
     * 设置回调。
     */
    void registerFindCallback(FindCallback callback, boolean isSetDefault);

    void findByName(String deviceId);

    boolean isFinding();
}
