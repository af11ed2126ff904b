/*
 * Sits between the outlet fragment and its OutletPresenterImpl model. User commands go straight to
 * the model, and model callbacks come back here and turn into view calls. Each view-facing method
 * fetches getView() again and stops when it is null, so callbacks that arrive after the view is
 * gone do nothing. The connection state decides whether the view gets the model's real states or
 * null for offline.
 */
package com.cydalin.ui.devicesetting.detail.outlet;

import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailPresenter;

public class OutletDetailHost extends BaseDevDetailPresenter<OutletPresenter, OutletDetailView> implements OutletView {
    private OutletDetailView view;


    public OutletDetailHost(String deviceId) {
        super(deviceId);
    }

    @Override
    protected OutletPresenter createModel(String deviceId) {
        return new OutletPresenterImpl(deviceId);
    }

    @Override
    public void refreshData() {
        // Goes through the connected path, which redraws both states from the model's cached
        // status.
        this.onDeviceStateChanged(DeviceConnectState.Connected);
    }

    @Override
    public void setSwitchOn(boolean on) {
        model.setSwitchOn(on);
    }

    @Override
    public void refreshControls() {
        view = getView();
        if (view == null) return;
        view.setOn(model.hasNightLight());
    }

    @Override
    public void setNightLightOn(boolean on) {
        // The model's refresh toggles the night light, so the state that results comes from the
        // device rather than from on.
        model.refresh(on);
    }

    @Override
    public void showMessage(String msg) {
        view = getView();
        if (view == null) return;
        view.showToast(msg);
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState state) {
        view = getView();
        if (view == null) return;
        // Connected passes the model's booleans; any other state passes null, which the view draws
        // as offline.
        if (state == DeviceConnectState.Connected) {
            view.setOutletState(model.isSwitchOn());
            view.setNightLightState(model.isNightLightOn());
        } else {
            view.setOutletState(null);
            view.setNightLightState(null);
        }
    }

    @Override
    public boolean shouldStartListening() {
        return false;
    }

    @Override
    public void onCoapMessage(CoapMessage msg) {

    }
}
