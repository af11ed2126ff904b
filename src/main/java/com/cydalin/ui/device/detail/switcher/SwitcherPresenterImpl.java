/*
 * Sits between SwitcherModelImpl and the SwitcherView. User commands go straight to the model.
 * Model events come back as refresh or update calls, which re-read the model and push the values
 * to the view. Each view-facing method fetches the view again and does nothing when it is null.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailPresenter;

public class SwitcherPresenterImpl extends BaseDevDetailPresenter<SwitcherModel, SwitcherView> implements SwitcherPresenter {
    /**
     * Overwritten at the start of each view-facing method, so it only holds the last getView()
     * result.
     */
    private SwitcherView view;

    public SwitcherPresenterImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    protected SwitcherModel createModel(String deviceId) {
        return new SwitcherModelImpl(deviceId);
    }

    @Override
    public boolean shouldStartListening() {
        return false;
    }

    @Override
    public void onCoapMessage(CoapMessage coapMessage) {

    }

    @Override
    public void refreshData() {
        // A full redraw reuses the connected path, which reads every channel and the light from
        // the model's current status.
        this.onDeviceStateChanged(DeviceConnectState.Connected);
    }

    @Override
    public void refreshControls() {
        view = this.getView();
        if (view == null) {
            return;
        }

        view.showControls(model.hasNightLight(), model.getChannelCount());
    }

    @Override
    public void refreshChannelNames() {
        view = this.getView();
        if (view == null) {
            return;
        }

        for (int i = 0; i < model.getChannelCount(); i++) {
            view.showChannelName(i, model.getChannelName(i));
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState state) {
        view = this.getView();
        if (view == null) {
            return;
        }

        // Disconnected pushes null for each channel and for the light, which the view draws as
        // offline. With 2 channels that is showChannelState(0, null), then showChannelState(1,
        // null), then showLightState(null).
        if (state == DeviceConnectState.Disconnected) {
            for (int i = 0; i < model.getChannelCount(); i++) {
                view.showChannelState(i, null);
            }
            view.showLightState(null);

        } else {
            for (int i = 0; i < model.getChannelCount(); i++) {
                view.showChannelState(i, model.isChannelOn(i));
            }
            view.showLightState(model.isLightOn());
        }
    }

    @Override
    public void togglePower(boolean on) {
        // The power slider also sets the night light to the same value.
        model.setPower(on);
        model.switchLight(on);
    }

    @Override
    public void showMessage(String message) {
        view = this.getView();
        if (view == null) {
            return;
        }

        view.showToast(message);
    }

    @Override
    public void toggleLight(boolean on) {
        model.switchLight(on);
    }

    @Override
    public void setChannelState(int channelIndex, boolean on) {
        model.switchChannel(channelIndex, on);
    }

    @Override
    public void updateChannelState(int channelIndex, boolean on) {
        view = this.getView();
        if (view == null) {
            return;
        }

        view.showChannelState(channelIndex, on);
    }

    @Override
    public void updateLightState(boolean on) {
        view = this.getView();
        if (view == null) {
            return;
        }

        view.showLightState(on);
    }
}
