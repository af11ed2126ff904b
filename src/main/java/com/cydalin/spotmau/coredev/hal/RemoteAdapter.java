/*
 * Represents a remote channel that always reports connected and carries no per-device data, so
 * copying it just creates a fresh adapter.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.core.hal.bean.AdapterType;

public class RemoteAdapter extends DeviceAdapter {
    public RemoteAdapter(DeviceBase thisDevice) {
        super(thisDevice);
        adapterType = AdapterType.Remote;
    }

    @Override
    public DeviceAdapter copyFor(DeviceBase toDevice) {
        return new RemoteAdapter(toDevice);
    }

    @Override
    public boolean isConnected() {
        return true;
    }

}
