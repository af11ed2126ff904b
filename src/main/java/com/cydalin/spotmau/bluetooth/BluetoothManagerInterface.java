/*
 * Declares an empty interface that BluetoothManager implements without any required methods.
 */
package com.cydalin.spotmau.bluetooth;

public interface BluetoothManagerInterface {
}
