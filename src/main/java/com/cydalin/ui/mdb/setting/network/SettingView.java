package com.cydalin.ui.mdb.setting.network;

import app.base.MvpPresenter;

/**
 * Paired with SettingPresenter through the MvpPresenter type parameter.
 */
public interface SettingView extends MvpPresenter<SettingPresenter> {
    void onWifiNameClicked();
}
