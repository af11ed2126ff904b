package com.cydalin.spotmau.bluetooth.core.callback;

/**
 * Progress of a GATT connection: connected, services discovered, disconnected, or failed.
 */
public interface BleConnectCallback {

    void onConnectError(int status, String msg);

    void onDisconnect();

    void onServiceDiscover();

    void onConnect();
}
