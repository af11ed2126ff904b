/*
 * Declares no methods, so it is an empty marker type.
 */
package com.cydalin.business.device.callback;

public interface DeviceTag{
}
