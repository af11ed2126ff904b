/*
 * Empty interface that declares no members, so implementing it adds no methods.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

public interface Tracked {
}
