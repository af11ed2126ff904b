/*
 * Types for watching a device source: the kind of list change, plus listeners for list changes
 * carrying old and new lists, for a single device's state change, and for removal and addition of
 * a device. Each listener receives the affected DeviceBase or lists directly.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 设备源结构的接口支持
 */
public interface IDeviceSourceOperation {
    enum ListChangeType {
        /**
         * 新增
         */
        Add,
        /**
         * 移除
         */
        Remove,
        /**
         * 替换
         */
        Replace,
        /**
         * 进行了移动或者排序操作
         */
        Move
    }


    /**
     * 设备列表发生改变
     */
    interface ListChangeListener {
        /**
         * @param olds 发生改变的旧列表
         * @param news 新列表
         * @param type 改变的类型
         */
        void onListChanged(List<DeviceBase> olds, List<DeviceBase> news, ListChangeType type);
    }

    /**
     * 设备状态发生改变
     */
    interface DeviceStateListener {
        void onDeviceStateChanged(DeviceBase deviceBase);
    }

    /**
     * 设备被移除
     */
    interface DeviceRemovedListener {
        void onDeviceRemoved(DeviceBase deviceBase);
    }

    /**
     * 设备被添加
     */
    interface DeviceAddedListener {
        /**
         * The addition is delivered through a method named onDeviceUpdated.
         */
        void onDeviceUpdated(DeviceBase deviceBase);
    }
}
