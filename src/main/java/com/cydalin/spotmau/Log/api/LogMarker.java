/*
 * Declares an empty marker interface that has no methods to implement.
 */
package com.cydalin.spotmau.Log.api;

public interface LogMarker {
}
