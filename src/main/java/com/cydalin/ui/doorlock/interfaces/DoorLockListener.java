package com.cydalin.ui.doorlock.interfaces;

import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;

import java.util.List;

/**
 * Callbacks for one door lock: connection changes, status changes and changes to its key list.
 * keyNameList names the changed keys.
 */
public interface DoorLockListener {
    /**
     * 设备连接状态改变
     *
     * @param connState 连接状态
     */
    void onConnectStateChanged(DeviceConnectState connState);

    /**
     * 设备状态变化
     *
     * @param status      设备状态
     * @param keyNameList 改变的按键
     */
    void onStatusChanged(DoorLockStatus status, List<String> keyNameList);

    /**
     * 按键列表变化
     *
     * @param keyNameList 改变的按键
     */
    void onItemsChanged(List<String> keyNameList);
}
