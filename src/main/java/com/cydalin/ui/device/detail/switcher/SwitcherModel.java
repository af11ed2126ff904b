/*
 * Device-side operations for the switch detail screen: reading night-light presence, channel
 * count, names and on states, and sending power, night-light and channel commands.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.ui.devicesetting.detail.base.DevDetailModel;

public interface SwitcherModel extends DevDetailModel<SwitcherPresenter> {

    boolean hasNightLight();

    int getChannelCount();

    String getChannelName(int index);

    boolean isLightOn();

    boolean isChannelOn(int index);

    void setPower(boolean on);

    void switchLight(boolean on);

    void switchChannel(int index, boolean on);
}
