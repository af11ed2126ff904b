/*
 * Lists the actions SetFragment passes on: row and toggle taps, plus loadSettings on each resume.
 */
package com.cydalin.ui.ipc.setting.camera;

import app.base.MvpPresenter;

public interface SetPresenter extends MvpPresenter<SetView> {

    void onSensClick();

    void onSwitchIpcClick();

    void onRecordClick();

    void onLightClick();

    void loadSettings();

    void onNightViewClick();
}
