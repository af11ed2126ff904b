/*
 * Presenter calls made by the outlet fragment for channel and night-light taps, plus
 * refreshControls and showMessage, which the model uses to send updates back to the view.
 */
package com.cydalin.ui.devicesetting.detail.outlet;

import com.cydalin.ui.devicesetting.detail.base.DevDetailPresenter;

public interface OutletView extends DevDetailPresenter<OutletDetailView> {
    void setSwitchOn(boolean on);

    void setNightLightOn(boolean on);

    void refreshControls();

    void showMessage(String msg);
}
