/*
 * Declares an interface with no members, so implementing it adds only a type.
 */
package com.cydalin.spotmau.coredev.device.callback;

public interface DeviceCallback {
}
