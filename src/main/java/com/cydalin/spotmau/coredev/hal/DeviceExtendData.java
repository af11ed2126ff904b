package com.cydalin.spotmau.coredev.hal;

/**
 * Marks the extended data a device keeps in the cloud (switch channels, outlet info, camera power
 * saving), as handed to the callbacks of the devices' reqExtendData.
 */
public interface DeviceExtendData {
}
