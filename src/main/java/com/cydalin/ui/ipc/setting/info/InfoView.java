/*
 * Operations the info presenter calls on its page: show methods fill single rows, and openDetail,
 * openSettings and openLog navigate for the given device.
 */
package com.cydalin.ui.ipc.setting.info;

import app.base.ContextProvider;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public interface InfoView extends ContextProvider<InfoPresenter> {
    void showName(String deviceName,boolean can_modify);

    void showPosition(String position,boolean can_modify);

    void showNoPermission();

    void showSsid(String ssid);

    void openDetail(DeviceBase device);

    void openSettings(DeviceBase device);

    void openLog(DeviceBase device);

    void showSignal(int signal);

    void showSn(String sn);

    void showDeviceId(String id);

    void showType(String typeName);
}
