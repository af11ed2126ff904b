/*
 * Maps a device id plus an integer event code to a DeviceBase.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

public interface DeviceResolver {
    DeviceBase resolveDevice(String deviceId, int event);
}
