package com.cydalin.ui.mdb.setting.network;

import app.base.BasePresenter2;

/**
 * Paired with SettingPresenter through the BasePresenter2 type parameter.
 */
public interface SettingView extends BasePresenter2<SettingPresenter> {
    void onWifiNameClicked();
}
