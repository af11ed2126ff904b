package com.cydalin.ui.doorlock.detail;

import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import com.cydalin.ui.devicesetting.detail.base.DevDetailPresenter;

import java.util.List;

/**
 * devDetail view's presenter
 */
public interface DoorLockPresenter extends DevDetailPresenter<DoorLockView> {
    /**
     * 刷新状态
     */
    void onRefresh();

    /**
     * 使用已保存的密码开锁
     */
    void onUnlockRequested();

    /**
     * 连接
     */
    void onConnectClicked();

    /**
     * 门锁状态
     */
    void onLockStatusRequested();

    /**
     * 当设备选择列表发生变化
     *
     * @param devices
     * @param passthroughDevices
     * @param type
     */
    void onDeviceListChanged(List<DeviceBase> devices, List<DeviceBase> passthroughDevices, IDeviceSourceOperation.ListChangeType type);

    /**
     * 获取门锁名称
     */
    String getDeviceName();

    /**
     * 打开门锁设置
     */
    void openDeviceSettings();

    /**
     * 门锁状态请求结果
     *
     * @param nodeState 节点状态
     * @param lockState 锁定状态
     */
    void onStatusResult(int nodeState, Boolean lockState);

    /**
     * 通过密码开锁
     *
     * @param password 门锁密码
     */
    void unlockWithPassword(String password);

    /**
     * 设置已更新
     */
    void onSettingsUpdated();

    /**
     * 检测是否可以开锁
     *
     * @return 是否可以开锁
     */
    boolean checkUnlockable();
}
