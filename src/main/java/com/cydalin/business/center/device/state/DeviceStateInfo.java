package com.cydalin.business.center.device.state;

import com.cydalin.core.hal.bean.Device;

/**
 * The device a state update is about, handed to {@link DeviceStateListener}s.
 */
public class DeviceStateInfo {

    public Device device;

    public DeviceStateInfo(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "DeviceStateInfo{device=" + (device == null ? null : device.id) + "}";
    }
}
