/*
 * Empty marker interface with no methods or constants, so implementing it adds no behaviour.
 */
package com.cydalin.spotmau.dev.door.api2;

public interface DoorMarker {
}
