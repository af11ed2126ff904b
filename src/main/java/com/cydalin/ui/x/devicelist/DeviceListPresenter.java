package com.cydalin.ui.x.devicelist;

import app.base.MvpPresenter;

import com.cydalin.spotmau.zone.bean.ZoneGroup;

/**
 * 设备列表接口
 */
interface DeviceListPresenter extends MvpPresenter<DeviceListView> {
    /**
     * 刷新设备列表
     */
    void refreshDevices();

    /**
     * 获取当前显示的分组
     * @return 当前显示的分组
     */
    ZoneGroup getCurrentGroup();

    /**
     * 设置当前显示的分组
     * @param group 房间分组
     */
    void setCurrentGroup(ZoneGroup group);

    /**
     * OnDestroy时候的设置
     */
    void onDestroy();

    /**
     * OnResume时候的设置
     */
    void onResume();
}
