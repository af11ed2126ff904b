/*
 * Puts one process-wide manager in front of a shared BluetoothController and routes scanning,
 * connecting, disconnecting and data writes through it. Each operation gets the scanner or the
 * per-address BleConnection from the controller. It hands that object an anonymous callback, which
 * logs the event through SpLogger and then forwards it to the caller's callback when one was
 * given. Scans drop repeat sightings within one run. Writes pair replies with the caller's request
 * id through a listener registered just before the write.
 */
package com.cydalin.spotmau.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.bluetooth.core.callback.BleConnectCallback;
import com.cydalin.spotmau.bluetooth.core.callback.BleDataCallback;
import com.cydalin.spotmau.bluetooth.core.callback.BleScanCallback;
import com.cydalin.spotmau.communication.bluetooth.bean.BLEDevice;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager implements BluetoothManagerInterface {
    /**
     * Created on the first getInstance call; the Context passed then builds the controller, and
     * contexts passed later are ignored.
     */
    private static BluetoothManager instance;
    private BluetoothController controller;

    private BluetoothManager(Context context) {
        controller = BluetoothController.getInstance(context);

    }

    /**
     * Checks instance again inside the class lock, so two threads racing on the first call build
     * only one manager.
     */
    public static BluetoothManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                if (instance == null) {
                    instance = new BluetoothManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the controller's isBluetoothOn result, which reflects the adapter rather than a link
     * to any one device.
     */
    public boolean isConnected(){
        return controller.isBluetoothOn();
    }



    //stop scanning
    public void stopScan(){
        controller.getScanner().stop();
    }
    // get device connection state
    public int getConnectionState(String address){
        // Returns the state code of the connection the controller holds for this address.
        BleConnection connection = controller.getConnection(address);
        return connection.getState();
    }


    //start scanning
    public  void startScan(int timeout, boolean force, final BleScanCallback callback){

        final  BluetoothScanner scanner = controller.getScanner();
        // A running scan is left alone unless force is set; in that case the caller gets error
        // code 3 and no new scan starts.
        if(scanner.isScanning()&&!force){
            SpLogger.logDebug("Bluetooth", "onError: msg=" + "is searching now");
            if (callback != null)
                callback.onSearchError(3, "is searching now");
            return;
        }
        // With force set, the running scan is stopped first, so the new timeout and callback
        // replace it.
        if(scanner.isScanning()){
            stopScan();
        }

        scanner.scan(timeout, new BleScanCallback() {
            // A new set is made for each startScan call, so a device seen in one scan is reported
            // again in the next.
            final private Set<BLEDevice> devices = new HashSet<>();

            @Override
            public void onSearchError(int errorCode, String msg) {
                SpLogger.logDebug("Bluetooth", "onError: msg=" + msg);
                if (callback != null)
                    callback.onSearchError(errorCode, msg);
            }

            @Override
            public void onComplete() {
                SpLogger.logDebug("Bluetooth", "onComplete: ");
                if (callback != null)
                    callback.onComplete();
            }

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                SpLogger.logDebug("Bluetooth", "onLeScan: name=" + device.getName() + ", address=" + device.getAddress());
                BLEDevice device1 = new BLEDevice();
                device1.setDeviceName(device.getName());
                device1.setMac(device.getAddress());
                device1.setRssi(rssi);
                // Repeat sightings never reach the caller; what counts as a repeat depends on how
                // BLEDevice defines equality over the name, MAC and RSSI set above.
                if (devices.contains(device1)) {
                    return;
                }
                if (device != null) {
                    devices.add(device1);
                }

                if (callback != null)
                    callback.onLeScan(device, rssi, scanRecord);

            }
        });
    }


    public void connect(String address,BleConnectCallback callback) {
        BleConnection connection = controller.getConnection(address);
        connection.connect(new BleConnectCallback() {
            @Override
            public void onConnectError(int errorCode, String msg) {
                SpLogger.logDebug("Bluetooth", "onError: status=" + errorCode + ",msg=" + msg);
                if (callback != null)
                    callback.onConnectError(errorCode, msg);
            }

            @Override
            public void onDisconnect() {
                SpLogger.logDebug("Bluetooth", "onDisconnect: ");
                if (callback != null)
                    callback.onDisconnect();
            }

            @Override
            public void onServiceDiscover() {
                SpLogger.logDebug("Bluetooth", "onServiceDiscover: ");
                if (callback != null)
                    callback.onServiceDiscover();
            }

            @Override
            public void onConnect() {
                SpLogger.logDebug("Bluetooth", "onConnect: ");
                if (callback != null)
                    callback.onConnect();
            }
        });
    }

    public void disconnect(String address) {
        // A null or empty address does nothing, and no connection is looked up.
        if (TextUtils.isEmpty(address)) {

        } else {
            BleConnection connection = controller.getConnection(address);
            connection.disconnect();
        }
    }

    public void sendData(String address,byte[] data,int requestId,BleDataCallback<byte[]> dataCallback) {
        BleConnection connection = controller.getConnection(address);
        // Each call adds another listener to the same connection, and each listener forwards every
        // notification to its own dataCallback under its own requestId.
        connection.addListener(new BleConnection.Listener() {
            @Override
            public void onDescriptorWrite(UUID uuid, int status) {}

            @Override
            public void onCharacteristicRead(byte[] data, int status) {
                SpLogger.logDebug("Bluetooth", "onCharacteristicRead: ");
            }

            @Override
            public void onNotify(UUID uuid, byte[] value) {
                if (dataCallback != null)
                    dataCallback.onSuccess(requestId, value);
            }

            @Override
            public void onWrite(UUID uuid, int status) {
                // Status 0 means the write succeeded; any other status is only logged and never
                // passed to dataCallback.
                if (status == 0) SpLogger.logDebug("Bluetooth", "registerNotify pass");
                else{
                    SpLogger.logError("Bluetooth", "write exception mac "+address+" with " + status);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (dataCallback != null)
                    dataCallback.onFailure(requestId, errorCode, msg);
            }
        });
        // The write comes after the listener is added, so a reply that arrives quickly is still
        // heard.
        connection.write(data,requestId);
    }
    /**
     * Passes on the controller's isEnabled result.
     */
    public boolean isEnabled() {
        return controller.isEnabled();
    }
}
