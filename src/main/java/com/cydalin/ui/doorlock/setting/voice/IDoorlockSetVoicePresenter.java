/*
 * Presenter contract for the voice screen: read the current level, request a new one, and open
 * admin verification with a request code.
 */
package com.cydalin.ui.doorlock.setting.voice;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface IDoorlockSetVoicePresenter extends DoorLockPresenterContract<IDoorlockSetVoiceView> {

    void startVerify(int requestCode);

    int getVoiceLevel();

    void setVoiceLevel(int voice);
}
