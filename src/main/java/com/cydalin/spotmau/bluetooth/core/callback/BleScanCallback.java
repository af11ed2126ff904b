package com.cydalin.spotmau.bluetooth.core.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Results of one LE scan: each advertisement seen, then completion when the scan time is up, or
 * an error when no scan could run.
 */
public interface BleScanCallback {

    void onSearchError(int status, String msg);

    void onComplete();

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
