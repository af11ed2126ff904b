package com.cydalin.ui.monitor.callback;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

/**
 * Told when the device in focus changes (a monitor page or split cell gets another camera). The
 * hosting activity implements it; oldDevice is null when the device list was rebuilt.
 */
public interface DeviceSwitchListener {
    void onDeviceSwitched(DeviceBase oldDevice, DeviceBase newDevice);
}
