/*
 * Bluetooth channel of a device. It tags itself with AdapterType.Bluetooth and, when copied,
 * builds a fresh adapter for the target device instead of carrying over any state.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.core.hal.bean.AdapterType;

/**
 * 蓝牙连接
 *
 */

public class BluetoothDeviceAdapter extends DeviceAdapter {
    public BluetoothDeviceAdapter(DeviceBase thisDevice) {
        super(thisDevice);
        adapterType = AdapterType.Bluetooth;
    }

    @Override
    public DeviceAdapter copyFor(DeviceBase toDevice) {
        return new BluetoothDeviceAdapter(toDevice);
    }

    /**
     * Always reports connected, whatever the stored connect state says.
     */
    @Override
    public boolean isConnected() {
        return true;
    }
}
