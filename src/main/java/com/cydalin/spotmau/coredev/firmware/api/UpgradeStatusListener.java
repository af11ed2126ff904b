/*
 * Callback for a device id and its latest upgrade status value.
 */
package com.cydalin.spotmau.coredev.firmware.api;

public interface UpgradeStatusListener {
    void onUpgradeStatusChanged(String devId, int status);
}
