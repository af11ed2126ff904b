/*
 * Calls between the view, the model and the switch detail presenter: user commands go toward the
 * model, and refresh and update calls redraw the view.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.ui.devicesetting.detail.base.DevDetailPresenter;

public interface SwitcherPresenter extends DevDetailPresenter<SwitcherView> {
    void refreshControls();
    void refreshChannelNames();
    void togglePower(boolean on);
    void toggleLight(boolean on);
    void setChannelState(int index, boolean on);
    void updateChannelState(int index,boolean on);
    void updateLightState(boolean on);
    void showMessage(String message);
}
