package com.cydalin.spotmau.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.spotmau.bluetooth.core.callback.BleScanCallback;

/**
 * One LE scan at a time; it ends by itself when its time is up and then reports completion.
 */
public class BluetoothScanner {
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanCallback callback;
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BleScanCallback cb = callback;
            if (cb != null && device != null) {
                cb.onLeScan(device, rssi, scanRecord);
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public BluetoothScanner(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    /**
     * Error 1 when there is no adapter or it is off, 2 when the system refuses to scan.
     */
    @SuppressWarnings("deprecation")
    public synchronized void scan(int timeoutMillis, BleScanCallback callback) {
        if (adapter == null || !adapter.isEnabled()) {
            if (callback != null) callback.onSearchError(1, "bluetooth not enabled");
            return;
        }
        stop();
        this.callback = callback;
        if (!adapter.startLeScan(leScanCallback)) {
            this.callback = null;
            if (callback != null) callback.onSearchError(2, "start scan failed");
            return;
        }
        scanning = true;
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    /**
     * Stopping a running scan reports completion to its callback; stopping when idle does nothing.
     */
    @SuppressWarnings("deprecation")
    public void stop() {
        BleScanCallback cb;
        synchronized (this) {
            if (!scanning) return;
            scanning = false;
            handler.removeCallbacks(timeoutTask);
            adapter.stopLeScan(leScanCallback);
            cb = callback;
            callback = null;
        }
        if (cb != null) cb.onComplete();
    }
}
