/*
 * View contract for the door screen: the lock state with a transition flag, status text, sleep,
 * offline and unlock outcomes.
 */
package com.cydalin.ui.smartdoor.detail;

import com.cydalin.ui.devicesetting.detail.base.DevDetailView;

public interface SmartDoorView extends DevDetailView {

    void showDoorState(boolean unlocked, boolean changed);

    void showStatusText(int textRes);

    void showSleep();

    void showOffline();

    void showUnlockDone();

    void showUnlocked();

}
