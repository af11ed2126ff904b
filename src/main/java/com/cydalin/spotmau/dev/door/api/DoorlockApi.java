package com.cydalin.spotmau.dev.door.api;

import com.cydalin.spotmau.coredev.api.DeviceComponent;

/**
 * 门锁API
 */

public interface DoorlockApi extends DeviceComponent {

}
