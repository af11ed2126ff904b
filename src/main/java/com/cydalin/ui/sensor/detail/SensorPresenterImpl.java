/*
 * Chooses which SensorView state to show from the SensorModel: connection and the real-time clear
 * reading on start and on connection changes, and the detection flag when a CoAP event arrives.
 * Each refresh re-reads getView into the view field and does nothing when no view is attached.
 */
package com.cydalin.ui.sensor.detail;

import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailPresenter;

public class SensorPresenterImpl extends BaseDevDetailPresenter<SensorModel, SensorView> implements SensorPresenter {

    private SensorView view;

    public SensorPresenterImpl(String deviceId) {
        super(deviceId);
    }

    private void refreshState() {
        if ((view = getView()) == null) {
            return;
        }
        // When disconnected the offline state wins over any reading; only a connected device goes
        // on to the clear check.
        if (model.isRemoteConnected()) {
            refreshClear();
        } else {
            view.showOffline();
        }
    }

    private void refreshAlarm() {
        if ((view = getView()) == null) {
            return;
        }
        if (model.isTriggered()) {
            view.showAlarm();
        } else {
            view.showNormal();
        }
    }

    private void refreshClear() {
        if ((view = getView()) == null) {
            return;
        }
        if (model.isClear()) {
            view.showAlarm();
        } else {
            view.showNormal();
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState newState) {
        refreshState();
    }

    /**
     * Data refreshes skip the connection check that refreshState makes, so they update the reading
     * without switching to offline.
     */
    @Override
    public void refreshData() {
        refreshClear();
    }

    @Override
    public void start() {
        super.start();
        if (isReady()) {
            refreshState();
        }
    }

    @Override
    public void onCoapMessage(CoapMessage packet) {
        // Reached from SensorModelImpl.onPacket after it has updated the detected flag.
        refreshAlarm();
    }

    @Override
    protected SensorModelImpl createModel(String deviceId) {
        return new SensorModelImpl(deviceId);
    }

    @Override
    public boolean shouldStartListening() {
        return true;
    }
}
