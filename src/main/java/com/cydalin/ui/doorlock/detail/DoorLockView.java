package com.cydalin.ui.doorlock.detail;

import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import com.cydalin.ui.devicesetting.detail.base.DevDetailView;

import java.util.List;

/**
 * devDetail view
 */
public interface DoorLockView extends DevDetailView {
    /**
     * 显示状态
     *
     * @param status 门锁状态
     */
    void showStatus(int status);

    /**
     * 连接按钮显示状态
     *
     * @param visible 是否可见
     * @param isOnline 是否在线
     */
    void setConnectVisible(boolean visible, boolean isOnline);

    /**
     * 结束开锁动画并刷新状态
     */
    void showUnlockFailed();

    /**
     * 显示开锁成功
     */
    void showUnlockSuccess();

    /**
     * 当设备选择列表发生变化
     *
     * @param devices
     * @param passthroughDevices
     * @param type
     */
    void onDeviceListChanged(List<DeviceBase> devices, List<DeviceBase> passthroughDevices, IDeviceSourceOperation.ListChangeType type);

    /**
     * 设置控制状态
     */
    void setControlState(boolean enable, boolean overCapacity);
}
