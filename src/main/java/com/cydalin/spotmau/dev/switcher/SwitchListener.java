/*
 * Callbacks a switcher screen receives from its presenter. The three default methods map generic
 * DeviceHandler events onto them. An added device becomes onDeviceAttached, and a removed device
 * becomes onDeviceSelected(null). A status plus its changed keys passes straight to
 * onStatusUpdated.
 */
package com.cydalin.spotmau.dev.switcher;

import com.cydalin.spotmau.dev.DeviceHandler;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;

import java.util.List;

public interface SwitchListener extends DeviceHandler<SwitcherDevice, SwitchStatus> {

    /**
     * The shown switch went offline.
     */
    void onStart();

    /**
     * The shown switch is reachable again.
     */
    void onStop();

    void onDeviceAttached(SwitcherDevice device);

    /**
     * null when no switcher is shown.
     */
    void onDeviceSelected(SwitcherDevice device);

    void onStatusUpdated(SwitchStatus status, List<String> changeKeys);

    /**
     * Receives negative codes from SwitchPresenter: -1 when not connected, -2 when a command reply
     * is not 200, -3 when channels or the target state are unknown.
     */
    void onStateChange(int status);

    @Override
    default void onDeviceAdded(SwitcherDevice device) {
        onDeviceAttached(device);
    }

    @Override
    default void onDeviceRemoved(SwitcherDevice device) {
        onDeviceSelected(null);
    }

    @Override
    default void handleStatus(SwitchStatus data, List<String> attributies) {
        onStatusUpdated(data, attributies);
    }
}
