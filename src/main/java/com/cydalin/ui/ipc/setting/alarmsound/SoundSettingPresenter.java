package com.cydalin.ui.ipc.setting.alarmsound;

import app.base.BasePresenter2;

public interface SoundSettingPresenter extends BasePresenter2<SoundSettingView> {
    void refreshUi();

    /**
     * progress is the seek bar position at the moment the user releases it.
     */
    void setVolume(int progress);

    void onAlarmSoundClick();
}
