/*
 * Declares the callbacks through which device, message and device-event changes reach a listener.
 * Every method is abstract, so an implementer must provide all of them, including the
 * single-device, whole-list and message notifications.
 */
package com.cydalin.business.device.listener;

import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 设备事件监听<br/>
 */
public interface DeviceEventListener {

    /**
     * 设备可用事件<br/>
     */
    void onDevicesReady();

    /**
     * 设备基本信息改变<br/>
     */
    void onDeviceUpdated(DeviceBase dev);

    /**
     * 设备添加
     */
    void onDeviceAdded(DeviceBase dev);

    /**
     * 设备删除<br/>
     */
    void onDeviceRemoved(DeviceBase dev);

    /**
     * 设备列表被清空<br/>
     */
    void onDevicesCleared();

    /**
     * 信息添加
     */
    void onMessageAdded(SMessage sMessage);

    /**
     * 信息删除<br/>
     */
    void onMessageRemoved(SMessage sMessage);

    /**
     * 信息读取<br/>
     */
    void onMessageRead(SMessage sMessage);

    /**
     * 信息发送<br/>
     */
    void onMessageSent(SMessage sMessage);

    /**
     * 信息失效<br/>
     */
    void onMessageFailed(SMessage sMessage);

    /**
     * 信息清空<br/>
     */
    void onMessageCleared(SMessage sMessage);


    /**
     * 信息更新<br/>
     */
    void onMessageUpdated(SMessage sMessage);

    /**
     * 设备以及设备模式/状态同步完成<br/>
     */
    void onDevicesSynced();

    /**
     * 设备列表改变<br/>
     */
    void onDeviceListChanged(List<DeviceBase> oldDevices, List<DeviceBase> newDevices,
            IDeviceSourceOperation.ListChangeType changeType);

    /**
     * 设备事件
     */
    void onDeviceEventAdded(ZoneGroup event);

    /**
     * Receives the ZoneGroup of a device event that has been removed, as the counterpart of
     * onDeviceEventAdded.
     */
    void onDeviceEventRemoved(ZoneGroup event);

    /**
     * Takes a list of ZoneGroup values in one call, not DeviceBase objects.
     */
    void onDevicesAdded(List<ZoneGroup> eventList);
}
