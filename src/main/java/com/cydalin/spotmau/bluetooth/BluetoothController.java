package com.cydalin.spotmau.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the system Bluetooth adapter, the one LE scanner and one connection per device address.
 */
public class BluetoothController {
    private static BluetoothController instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final BluetoothScanner scanner;
    private final Map<String, BleConnection> connections = new HashMap<>();

    private BluetoothController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        scanner = new BluetoothScanner(adapter);
    }

    public static synchronized BluetoothController getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothController(context);
        }
        return instance;
    }

    /**
     * The adapter exists and is switched on.
     */
    public boolean isBluetoothOn() {
        return adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * The adapter exists and reports itself enabled.
     */
    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothScanner getScanner() {
        return scanner;
    }

    /**
     * The same connection object is handed out for an address until the controller goes away.
     */
    public synchronized BleConnection getConnection(String address) {
        BleConnection connection = connections.get(address);
        if (connection == null) {
            connection = new BleConnection(context, adapter, address);
            connections.put(address, connection);
        }
        return connection;
    }
}
