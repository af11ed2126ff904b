package com.cydalin.ui.ipc.setting.camera;

import app.base.BasePresenter2;

/**
 * Actions of the camera settings page. loadSettings is triggered separately from start.
 */
public interface SetPresenter extends BasePresenter2<SetView> {

    void onSensClick();

    void onSwitchIpcClick();

    void onRecordClick();

    void onLightClick();

    void loadSettings();

    void onNightViewClick();
}
