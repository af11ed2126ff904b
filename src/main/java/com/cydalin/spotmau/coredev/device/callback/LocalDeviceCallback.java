/*
 * Declares a memberless interface; implementing it contributes a type and nothing else.
 */
package com.cydalin.spotmau.coredev.device.callback;

public interface LocalDeviceCallback {
}
