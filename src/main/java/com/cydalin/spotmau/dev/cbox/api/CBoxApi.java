/*
 * Marker type for the box device; it adds no members to DeviceComponent.
 */
package com.cydalin.spotmau.dev.cbox.api;

import com.cydalin.spotmau.coredev.api.DeviceComponent;

public interface CBoxApi extends DeviceComponent{

}
