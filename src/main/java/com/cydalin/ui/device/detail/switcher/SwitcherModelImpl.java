/*
 * Reads and drives one switch device through a SwitchPresenter helper, and relays the helper's
 * SwitchListener events to the SwitcherPresenter as refresh and update calls. start() builds the
 * helper, points it at the device and initialises it, and destroy() releases it. Every query and
 * command in between goes through that helper. The command methods return without sending anything
 * when the helper reports no connection.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.switcher.SwitchListener;
import com.cydalin.spotmau.dev.switcher.SwitchPresenter;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailModel;

import java.util.List;

public class SwitcherModelImpl extends BaseDevDetailModel<SwitcherPresenter> implements SwitcherModel, SwitchListener {
    /**
     * Assigned only in start(), so the getters and commands must not run before start().
     */
    private SwitchPresenter deviceHelper;


    SwitcherModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public boolean hasNightLight() {
        return this.deviceHelper.getDevice().isHasNightLight();
    }

    @Override
    public int getChannelCount() {
        return this.deviceHelper.getDevice().getChannelNumber();
    }

    @Override
    public String getChannelName(int index) {
        return this.deviceHelper.getDevice().getChannelName(index);
    }

    @Override
    public boolean isLightOn() {
        // Until a status has been received, the light and every channel read as off.
        if (this.deviceHelper.getStatus() == null) {
            return false;
        } else {
            return 1 == this.deviceHelper.getStatus().light_status;
        }
    }

    @Override
    public boolean isChannelOn(int index) {
        if (this.deviceHelper.getStatus() == null) {
            return false;
        } else {
            // The channel index is zero-based into the status channel list, and a status of 1
            // means on.
            return 1 == deviceHelper.getStatus().getChannels().get(index).status;
        }
    }

    @Override
    public void onDeviceSelected(SwitcherDevice device) {
        if (this.presenter == null) {
            return;
        }
        this.presenter.refreshChannelNames();
    }

    @Override
    public void onDeviceAttached(SwitcherDevice device) {
        if (this.presenter == null) {
            return;
        }
        this.presenter.refreshControls();
    }

    @Override
    public void onStart() {
        if (this.presenter == null) {
            return;
        }
        this.presenter.onDeviceStateChanged(DeviceConnectState.Disconnected);
    }

    @Override
    public void onStop() {
        if (this.presenter == null) {
            return;
        }
        this.presenter.onDeviceStateChanged(DeviceConnectState.Connected);
    }

    @Override
    public void onStateChange(int stateId) {
        if (this.presenter == null) {
            return;
        }
        // State ids other than -1, -2 and -3 are ignored. For -2 and -3 the message is shown and
        // then the view is redrawn from the last known status, so a toggle the user flipped goes
        // back to the device's real state. For -1, every channel is drawn as disconnected.
        switch (stateId) {
            case -2:
                this.presenter.showMessage(ResourceUtils.getString(R.string.switch_control_failure));
                // 还原状态
                this.presenter.refreshData();
                break;

            case -3:
                this.presenter.showMessage(ResourceUtils.getString(R.string.device_lose_error));
                // 还原状态
                this.presenter.refreshData();
                break;

            case -1:
                this.presenter.showMessage(ResourceUtils.getString(R.string.device_offline));
                // 设备失联
                this.presenter.onDeviceStateChanged(DeviceConnectState.Disconnected);
                break;
        }
    }


    @Override
    public void onStatusUpdated(SwitchStatus newStatus, List<String> modifiyChannels) {
        if (this.presenter == null) {
            return;
        }

        // An empty change list triggers a full redraw; otherwise only the changed parts are
        // pushed. For example, a list holding "light_status" updates the night light, and each
        // channel whose channel_status string is in the list has its state pushed, with 1 meaning
        // on.
        if (ListUtils.isEmpty(modifiyChannels)) {
            this.presenter.refreshData();
        } else {
            if (modifiyChannels.contains("light_status")) {
                this.presenter.updateLightState(this.isLightOn());
            }

            SwitchStatus st = this.deviceHelper.getStatus();
            if (st != null) {
                for (int i = 0; i < this.getChannelCount(); i++) {
                    SwitchStatus.Channel ch = st.getChannels().get(i);
                    if (modifiyChannels.contains(ch.channel_status)) {
                        this.presenter.updateChannelState(i, 1 == ch.status);
                    }
                }
            }
        }
    }

    @Override
    public void start() {
        super.start();

        // The helper is built with this model as its SwitchListener, pointed at the inherited
        // device's id, and then initialised.
        this.deviceHelper = new SwitchPresenter(this);
        this.deviceHelper.selectDevice(device.id);
        this.deviceHelper.init();
    }

    @Override
    public void destroy() {
        super.destroy();

        this.deviceHelper.release();
    }

    @Override
    public void setPower(boolean on) {
        if (!this.deviceHelper.isConnected()) {
            return;
        }
        if (on) {
            this.deviceHelper.turnAllOn();
        } else {
            this.deviceHelper.turnAllOff();
        }
    }

    @Override
    public void switchLight(boolean on) {
        if (!this.deviceHelper.isConnected()) {
            return;
        }

        // The night light is sent as 1 for on and 0 for off.
        int status = on ? 1 : 0;
        this.deviceHelper.setNightLight(status);
    }

    @Override
    public void switchChannel(int index, boolean on) {
        if (!this.deviceHelper.isConnected()) {
            return;
        }

        // Channels are addressed by "ch" plus the one-based number, so index 0 becomes "ch1" and
        // index 2 becomes "ch3".
        this.deviceHelper.toggleChannel("ch" + (index + 1));
    }
}
