/*
 * Declares Wi-Fi setting operations (open setting, no-permission notice, signal, name), typed
 * against SettingView.
 */
package com.cydalin.ui.mdb.setting.network;

import app.base.ContextProvider;

public interface SettingPresenter extends ContextProvider<SettingView> {
    void openWifiSetting();

    void showNoPermission();

    void setWifiSignal(Integer signal);

    void setWifiName(String name);
}
