/*
 * Callback for a device id and an upgrade event code, 0–6.
 */
package com.cydalin.spotmau.coredev.firmware.api;

public interface UpgradeEventListener {
    void onUpgradeEvent(String devId, int event);
}
