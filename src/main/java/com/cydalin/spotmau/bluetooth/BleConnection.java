/*
 * Keeps a GATT client link to one device address and hands its answers to listeners in arrival
 * order. connect opens the link, and the system callback then marks it connected, discovers
 * services, picks the write characteristic and switches on notification for the notifying one;
 * write is refused until that has happened. Listeners are queued with addListener before a write,
 * and each is taken off by a notification or a failed write, while reads and descriptor writes
 * only look at the head. A disconnection or a refused write empties the whole queue with an error,
 * so each later request must register a listener again.
 */
package com.cydalin.spotmau.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.cydalin.spotmau.bluetooth.core.callback.BleConnectCallback;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * GATT link to one device. After service discovery the first writable characteristic carries the
 * writes and the first notifying one the answers; each answer goes to the listener of the oldest
 * write still waiting.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public class BleConnection {
    /**
     * Client characteristic configuration descriptor, which switches notifications on.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Callbacks for one pending request: write status, then the notification that completes it, or
    // onError with code 4 (not connected), 5 (write refused), 6 (disconnected) or a GATT status.
    public interface Listener {
        void onDescriptorWrite(UUID uuid, int status);

        void onCharacteristicRead(byte[] data, int status);

        void onNotify(UUID uuid, byte[] value);

        void onWrite(UUID uuid, int status);

        void onError(int errorCode, String msg);
    }

    private final Context context;
    private final BluetoothAdapter adapter;
    private final String address;
    // Queue in write order, whose head is the request the next answer belongs to, so addListener
    // has to come before the matching write.
    private final ArrayDeque<Listener> listeners = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BleConnectCallback connectCallback;
    // Guarded by this; connect sets CONNECTING, and after that only the GATT callback changes it.
    private int state = BluetoothGatt.STATE_DISCONNECTED;

    public BleConnection(Context context, BluetoothAdapter adapter, String address) {
        this.context = context;
        this.adapter = adapter;
        this.address = address;
    }

    /**
     * One of BluetoothGatt.STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED.
     */
    public synchronized int getState() {
        return state;
    }

    public synchronized void connect(BleConnectCallback callback) {
        connectCallback = callback;
        if (adapter == null || !adapter.isEnabled()) {
            if (callback != null) callback.onConnectError(1, "bluetooth not enabled");
            return;
        }
        BluetoothDevice device;
        try {
            device = adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            if (callback != null) callback.onConnectError(2, "invalid address " + address);
            return;
        }
        // Closing the previous client first means this object has at most one GATT client open.
        if (gatt != null) {
            gatt.close();
        }
        state = BluetoothGatt.STATE_CONNECTING;
        // With autoConnect false the stack tries one direct connection, and its outcome arrives in
        // onConnectionStateChange.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            state = BluetoothGatt.STATE_DISCONNECTED;
            if (callback != null) callback.onConnectError(3, "connect gatt failed");
        }
    }

    // Only asks the stack to drop the link; state, the write characteristic and the waiting
    // listeners are reset later, when onConnectionStateChange reports the disconnection.
    public synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public synchronized void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Without a discovered link the listeners waiting get error 4.
     */
    public void write(byte[] data, int requestId) {
        BluetoothGatt g;
        BluetoothGattCharacteristic c;
        synchronized (this) {
            g = gatt;
            c = writeCharacteristic;
        }
        // The characteristic is set only in onServicesDiscovered, so a write sent between
        // onConnect and discovery fails here with code 4.
        if (g == null || c == null || state != BluetoothGatt.STATE_CONNECTED) {
            failAll(4, "not connected: " + address + " #" + requestId);
            return;
        }
        c.setValue(data);
        if (!g.writeCharacteristic(c)) {
            failAll(5, "write failed: " + address + " #" + requestId);
        }
    }

    // Copies and clears the queue under the lock, then calls onError outside it, so a listener can
    // call addListener or write from its callback; every waiting request gets the same error, not
    // just the current one.
    private void failAll(int code, String msg) {
        Listener[] waiting;
        synchronized (this) {
            waiting = listeners.toArray(new Listener[0]);
            listeners.clear();
        }
        for (Listener l : waiting) {
            l.onError(code, msg);
        }
    }

    // remove true takes the head off for answers that finish a request; false leaves it waiting.
    private synchronized Listener oldest(boolean remove) {
        return remove ? listeners.poll() : listeners.peek();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Read without the lock, so this is whichever callback the latest connect passed.
            BleConnectCallback cb = connectCallback;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BleConnection.this) {
                    state = BluetoothGatt.STATE_CONNECTED;
                }
                if (cb != null) cb.onConnect();
                // Discovery starts right after onConnect, so writes are refused until
                // onServicesDiscovered sets the characteristic.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected;
                synchronized (BleConnection.this) {
                    wasConnected = state == BluetoothGatt.STATE_CONNECTED;
                    state = BluetoothGatt.STATE_DISCONNECTED;
                    writeCharacteristic = null;
                }
                g.close();
                failAll(6, "disconnected: " + address);
                if (cb == null) return;
                // A drop before the link was ever up, with a failing status, counts as a connect
                // error: status 8 while still CONNECTING gives onConnectError(8, ...), while a
                // drop after connecting, or with GATT_SUCCESS, gives onDisconnect.
                if (!wasConnected && status != BluetoothGatt.GATT_SUCCESS) {
                    cb.onConnectError(status, "connect failed: " + address);
                } else {
                    cb.onDisconnect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BleConnectCallback cb = connectCallback;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (cb != null) cb.onConnectError(status, "service discovery failed: " + address);
                return;
            }
            BluetoothGattCharacteristic write = null;
            BluetoothGattCharacteristic notify = null;
            // Services and characteristics are walked in order and the first match for each
            // property is kept, so one characteristic can be both the write and the notify target.
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                    if (notify == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        notify = c;
                    }
                }
            }
            synchronized (BleConnection.this) {
                writeCharacteristic = write;
            }
            if (notify != null) {
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_DESCRIPTOR);
                if (ccc != null) {
                    // Notification wins when the characteristic supports both; indication is used
                    // only when notify is absent.
                    ccc.setValue((notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    // onServiceDiscover below is called without waiting for this descriptor write
                    // to be answered in onDescriptorWrite.
                    g.writeDescriptor(ccc);
                }
            }
            if (cb != null) cb.onServiceDiscover();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // A successful write leaves the listener queued for its notification; a failed one
            // removes it, and it gets onWrite and then onError with the GATT status.
            Listener l = oldest(status != BluetoothGatt.GATT_SUCCESS);
            if (l == null) return;
            l.onWrite(c.getUuid(), status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                l.onError(status, "write status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Notifications are matched to requests by order alone, not by content or request id.
            Listener l = oldest(true);
            if (l != null) l.onNotify(c.getUuid(), c.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Reads leave the listener at the head, so it still waits for a notification or a
            // failed write.
            Listener l = oldest(false);
            if (l != null) l.onCharacteristicRead(c.getValue(), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            Listener l = oldest(false);
            if (l != null) l.onDescriptorWrite(d.getCharacteristic().getUuid(), status);
        }
    };
}
