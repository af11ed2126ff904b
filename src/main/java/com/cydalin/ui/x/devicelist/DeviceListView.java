package com.cydalin.ui.x.devicelist;

import app.base.ContextProvider;

import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 设备列表视图
 */
interface DeviceListView extends ContextProvider<DeviceListPresenter> {
    /**
     * 展示添加设备的视图
     * @param visible 是否可见
     */
    void setAddDeviceVisible(boolean visible);

    /**
     * 设置添加按钮可见性
     * @param visible 是否可见
     */
    void setAddButtonVisible(boolean visible);

    /**
     * 更新标题栏
     */
    void updateTitleBar();

    /**
     * 展示设备
     * @param deviceItems 设备列表
     */
    void showDevices(List<DeviceBase> deviceItems);

    /**
     * 展示房间
     * @param rooms 房间列表
     */
    void showRooms(List<ZoneGroup> rooms);

    /**
     * 显示没有设备
     */
    void showNoDevice();
}
