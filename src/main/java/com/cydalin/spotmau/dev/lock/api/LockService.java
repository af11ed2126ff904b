/*
 * Declares no members of its own; it only extends DeviceComponent.
 */
package com.cydalin.spotmau.dev.lock.api;

import com.cydalin.spotmau.coredev.api.DeviceComponent;

public interface LockService extends DeviceComponent {
}
