package com.cydalin.spotmau.coredev.api;

/**
 * 设备能力块
 */
public interface DeviceCapability {

}
