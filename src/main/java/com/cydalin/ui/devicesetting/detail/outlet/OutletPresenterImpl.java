/*
 * Model that owns an OutletController for one device: start creates, binds and starts it, and
 * destroy stops it. As the OutletApi listener it receives controller callbacks, keeps the latest
 * OutletStatus and asks the presenter to redraw. Commands toggle channel "ch1" or the night light,
 * but only while the controller reports the device as connected. Queries read the cached status,
 * so they return false until the first status arrives. destroy, the commands and hasNightLight use
 * deviceManager, so start must run before them.
 */
package com.cydalin.ui.devicesetting.detail.outlet;

import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.outlet.OutletApi;
import com.cydalin.spotmau.dev.outlet.OutletController;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailModel;

import java.util.List;

public class OutletPresenterImpl extends BaseDevDetailModel<OutletView> implements OutletPresenter, OutletApi {

    private OutletController deviceManager;
    /**
     * Latest status passed to handleStatus, or null before the first one.
     */
    private OutletStatus deviceData;


    public OutletPresenterImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void destroy() {
        super.destroy();
        deviceManager.stop();
    }

    @Override
    public boolean hasNightLight() {
        return deviceManager.getDevice().isHasNightLight();
    }

    @Override
    public boolean isNightLightOn() {
        // Only a light_status of exactly 1 counts as on; a missing status, a null field or any
        // other value reads as off.
        return deviceData != null && deviceData.light_status != null && deviceData.light_status.intValue() == 1;
    }

    @Override
    public boolean isSwitchOn() {
        // Reads chstatus of the first channel, where 1 means on; a missing status or an empty
        // channel list reads as off.
        return deviceData != null && !ListUtils.isEmpty(deviceData.channels)
                && deviceData.getChannels().get(0).chstatus == 1;
    }

    @Override
    public void start() {
        super.start();
        deviceManager = new OutletController(this);
        deviceManager.bindDevice(device.id);
        deviceManager.start();
    }

    @Override
    public void setSwitchOn(boolean on) {
        if (!deviceManager.isDeviceConnected()) return;

        // The on argument does not pick the state, because ch1 is toggled. The usage report reads
        // getChannelStatus("ch1") after the toggle: 0 picks one label and any other value picks
        // the other.
        deviceManager.toggleChannel("ch1");
        UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong-cz", deviceManager.getChannelStatus("ch1") == 0 ? "shebei-caokong-cz-sbytukai" : "shebei-caokong-cz-sbytuguan", 1, deviceManager.getDevice().id);
    }

    @Override
    public void onDeviceAdded(OutletDevice dev) {
        // A newly added device makes the presenter rebuild the controls, which calls setOn with
        // hasNightLight.
        if (presenter == null) return;

        presenter.refreshControls();
    }

    @Override
    public void onDeviceRemoved(OutletDevice dev) {

    }

    @Override
    public void refresh(boolean on) {
        // Uses the same connection guard and toggles the night light, whatever on is.
        if (!deviceManager.isDeviceConnected()) return;
        this.deviceManager.toggleNightLight();
    }

    @Override
    public void onStateChange(int state) {
        if (presenter == null) return;
        // -2: control failed, -1: device offline
        switch (state) {
            // On a control failure, the screen redraws from the cached status, so the controls go
            // back to the last known device state. Codes other than -2 and -1 are ignored.
            case -2:
                presenter.showMessage(ResourceUtils.getString(R.string.switch_control_failure));
                presenter.refreshData();
                break;
            case -1:
                presenter.showMessage(ResourceUtils.getString(R.string.device_offline));
                presenter.onDeviceStateChanged(DeviceConnectState.Disconnected);
                break;
        }
    }

    @Override
    public void handleStatus(OutletStatus status, List changes) {
        // A null status is dropped, so the cache keeps the last one received; refreshData then
        // redraws both states from the cache.
        if (status == null || presenter == null) return;
        this.deviceData = status;
        presenter.refreshData();

    }

    @Override
    public void onStart() {
        if (presenter == null) return;
        // A controller start is passed on as Disconnected, which draws both states as offline
        // (null).
        presenter.onDeviceStateChanged(DeviceConnectState.Disconnected);
    }

    @Override
    public void onStop() {
        if (presenter == null) return;
        // A controller stop is passed on as Connected, which redraws from the cached status.
        presenter.onDeviceStateChanged(DeviceConnectState.Connected);
    }
}
