package com.cydalin.spotmau.coredev.devmgr.interfaces;

/**
 * 设备标记
 */
public interface DeviceMarker {
}
