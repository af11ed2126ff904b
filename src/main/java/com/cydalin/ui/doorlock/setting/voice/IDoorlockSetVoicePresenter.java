package com.cydalin.ui.doorlock.setting.voice;

import com.cydalin.ui.base.BasePresenter2;

public interface IDoorlockSetVoicePresenter extends BasePresenter2<IDoorlockSetVoiceView> {

    void startVerify(int requestCode);

    /**
     * Level from the latest status, or 2 when no status is known.
     */
    int getVoiceLevel();

    void setVoiceLevel(int voice);
}
