/*
 * Monitor that does nothing: querying, applying devices and beating are empty, and it reports
 * itself unavailable for every adapter type. It can fill a monitor slot without doing any work.
 */
package com.cydalin.spotmau.coredev.devmgr;

import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * 空监听器
 */
public class NullDeviceMonitor extends DeviceMonitor {

    public NullDeviceMonitor(MonitorHost host, DeviceBase device) {
        super(host, device);
    }

    @Override
    public void query() {

    }

    @Override
    public void applyDevices(List<DeviceBase> deviceIds, AdapterType adapterType) {

    }

    @Override
    public boolean isAvailable(AdapterType adapterType) {
        return false;
    }

    @Override
    public void beat() {

    }
}
