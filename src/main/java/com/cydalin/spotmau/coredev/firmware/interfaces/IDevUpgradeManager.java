/*
 * Declares the device firmware-upgrade service: a registration step, two lookups that deliver
 * DevUpgradeData for a device id through a callback, and register and unregister pairs for upgrade
 * status and event listeners.
 */
package com.cydalin.spotmau.coredev.firmware.interfaces;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeEventListener;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;

/**
 * Firmware upgrades of the devices: new-version lookups and the upgrade progress the devices
 * report.
 */
public interface IDevUpgradeManager {

    void register();

    void getUpgradeInfo(String devId, ResultCallback<DevUpgradeData> cb);

    void requestUpgradeInfo(String devId, ResultCallback<DevUpgradeData> cb);

    void registerStatusListener(UpgradeStatusListener listener);

    void unregisterStatusListener(UpgradeStatusListener listener);

    void registerEventListener(UpgradeEventListener listener);

    void unregisterEventListener(UpgradeEventListener listener);
}
