/*
 * Actions the sound settings view passes on to its presenter.
 */
package com.cydalin.ui.ipc.setting.alarmsound;

import app.base.MvpPresenter;

public interface SoundSettingPresenter extends MvpPresenter<SoundSettingView> {
    void refreshUi();

    void setVolume(int progress);

    void onAlarmSoundClick();
}
