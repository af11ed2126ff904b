/*
 * Gives a device a Bluetooth message channel: the device goes to MessageChannel, the adapter type
 * is set to Bluetooth, and isValid always reports true.
 */
package com.cydalin.core.hal.bean;

public class BluetoothChannel extends MessageChannel {
    public BluetoothChannel(Device dev) {
        super(dev);
        adapterType = AdapterType.Bluetooth;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
