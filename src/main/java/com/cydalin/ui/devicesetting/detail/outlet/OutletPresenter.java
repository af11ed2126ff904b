/*
 * Model calls used by the outlet presenter: two commands that change the device and three queries
 * answered from the cached status or the bound device.
 */
package com.cydalin.ui.devicesetting.detail.outlet;

import com.cydalin.ui.devicesetting.detail.base.DevDetailModel;

public interface OutletPresenter extends DevDetailModel<OutletView> {
    void setSwitchOn(boolean on);

    void refresh(boolean on);

    boolean isNightLightOn();

    boolean isSwitchOn();

    boolean hasNightLight();
}
