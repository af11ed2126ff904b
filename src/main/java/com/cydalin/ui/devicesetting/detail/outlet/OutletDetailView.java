/*
 * View calls made by the outlet presenter. A null Boolean in the two state setters means offline,
 * and setOn receives whether the device has a night light.
 */
package com.cydalin.ui.devicesetting.detail.outlet;

import com.cydalin.ui.devicesetting.detail.base.DevDetailView;

public interface OutletDetailView extends DevDetailView {
    void setNightLightState(Boolean on);

    void setOutletState(Boolean on);

    void setOn(boolean on);
}
