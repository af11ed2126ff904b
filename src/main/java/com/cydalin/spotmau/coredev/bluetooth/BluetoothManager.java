/*
 * Drives a single Bluetooth LE session from scan through identity validation, then carries
 * encrypted traffic and the OTA command exchange over it. It wraps the lower-level Bluetooth
 * manager. A scan started by scanBySn, scanBySnWithTimeout or scanForDevice goes through doScan to
 * scanCallback, which matches a device from its advertised data and connects with connectCallback.
 * Service discovery triggers requestPassword, which stores a generated key in dsk and sends an
 * encrypted GDSK request; identityCallback then replaces dsk with the device key. macAddress,
 * scannedSn, dsk and the atomic flags are shared by all these callbacks, and ConnectionListener
 * events are always posted to the main looper.
 */
package com.cydalin.spotmau.coredev.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.spotmau.bluetooth.core.callback.BleConnectCallback;
import com.cydalin.spotmau.bluetooth.core.callback.BleDataCallback;
import com.cydalin.spotmau.bluetooth.core.callback.BleScanCallback;
import com.cydalin.spotmau.bluetooth.core.util.BleByteUtil;
import com.cydalin.spotmau.bluetooth.core.util.BleFrameUtil;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.DskRes;
import com.cydalin.spotmau.coredev.coap.payload.McuFileInfoRes;
import com.cydalin.spotmau.coredev.coap.payload.McuFlagRes;
import com.cydalin.spotmau.coredev.coap.payload.McuInfoReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.McuPkgReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.MucNotificationResPayload;
import com.cydalin.spotmau.coredev.coap.payload.OtaNotificationReqPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.dispatch.BluetoothTransferControl;
import com.cydalin.spotmau.main.App;

import app.crypto.StaCipher;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothManager implements LocationHelper.LocationCallback {
    private static final String TAG = "BluetoothManager";
    /**
     * Lower-level manager that owns the actual GATT scan, connect and transfer calls; it is
     * assigned once in the private constructor.
     */
    private static com.cydalin.spotmau.bluetooth.BluetoothManager bleManager;
    /**
     * targetSn is the SN being searched for. scannedSn is taken from advertising data. dsk is the
     * cipher key used by sendEncrypted. macAddress is the address of the matched device, which
     * disconnect leaves in place.
     */
    private String targetSn, scannedSn, dsk, macAddress;
    private String namePrefix = "SPT";
    private String secondaryNamePrefix = "SMARTLK";
    private int productId;
    private LocationHelper locationChecker;
    /**
     * scanMillis and scanCancel remember the last doScan arguments so onScanFailed can rescan with
     * them. scanCount counts failed scans, and validateRetry counts identity attempts that got no
     * reply.
     */
    private int scanMillis, scanCount, validateRetry;
    private boolean scanCancel;
    private Timer validateTimer;
    private DataListener dataListener;

    @Override
    public void onGpsStateChanged(boolean enabled) {
        SpLogger.logDebug(TAG, "gpsSwitchState == " + enabled);
        // On the brands matched by isSpecialBrand, scanning needs GPS. Setting scanCount to 6
        // makes the increment in onScanFailed reach 7, so no rescan happens and the scan ends with
        // onScanFailed(false).
        if (isSpecialBrand() && !enabled && scanning.get()) {
            scanCount = 6;
            onScanFailed(false);
        }
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, using JVM
     * class-initialisation locking.
     */
    private static class SingletonHolder {
        public static final BluetoothManager instance = new BluetoothManager();
    }

    public static BluetoothManager getInstance() {
        return SingletonHolder.instance;
    }

    private BluetoothManager() {
        bleManager = com.cydalin.spotmau.bluetooth.BluetoothManager.getInstance(App.getInstance().getAppContext());
    }

    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) App.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isSpecialBrand() {
        // Matching is by case-sensitive substring of the build brand; these are the only devices
        // that get the GPS check in doScan and onGpsStateChanged.
        boolean isOPPO = Build.BRAND.contains("OPPO");
        boolean isVIVO = Build.BRAND.contains("vivo");
        return (isOPPO || isVIVO);
    }

    public boolean isConnected() {
        return getConnectState() == BluetoothGatt.STATE_CONNECTED;
    }

    public boolean isBluetoothEnabled() {
        return bleManager.isEnabled();
    }

    public boolean isScanning() {
        return scanning.get();
    }

    public boolean isIdentityValidated() {
        return identityValidated.get();
    }

    /**
     * Reports whether the lower-level manager holds a connection at all, whatever the device.
     */
    public boolean isBleBusy() {
        return bleManager.isConnected();
    }

    public String getScannedSn() {
        return scannedSn;
    }

    public int getProductId() {
        return productId;
    }

    private AtomicBoolean disconnectRequested = new AtomicBoolean(false);
    private AtomicBoolean deviceFound = new AtomicBoolean(false);
    private AtomicBoolean findPreName = new AtomicBoolean(false);
    private AtomicBoolean identityValidated = new AtomicBoolean(false);
    private AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * A rescan happens only for SN scans (not prefix scans) while Bluetooth is on. Trace:
     * scanCount goes 1..5 with a rescan after each, and the sixth failure reaches 6 and gives up,
     * so there is one initial scan plus up to five rescans. The value is only forwarded to
     * listeners as stopService.
     */
    private void onScanFailed(boolean value) {
        scanCount++;
        SpLogger.logDebug(TAG, "onScanFail: scanCount=" + scanCount + ", findPreName=" + findPreName.get());
        // 按 SN 扫描且蓝牙开启时，最多重试 6 次
        if (scanCount < 6 && !findPreName.get() && isBluetoothEnabled()) {
            scanBySnWithTimeout(targetSn, scanMillis, scanCancel);
        } else {
            // Giving up clears scanning and resets scanCount so the next user-started scan begins
            // from zero.
            scanning.set(false);
            scanCount = 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyBleStatusChanged(false);
                    // addListener inserts at index 0, so walking from the end calls listeners in
                    // the order they registered.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onScanFailed(value);
                    }
                }
            });
        }
    }

    /**
     * Does nothing until a device has been matched. disconnectRequested makes the following
     * onDisconnect callback silent, so listeners get no onDisconnected for a disconnect started
     * here.
     */
    public void disconnect() {
        if (!TextUtils.isEmpty(macAddress)) {
            disconnectRequested.set(true);
            identityValidated.set(false);
            scanning.set(false);
            bleManager.disconnect(macAddress);
            notifyBleStatusChanged(false);
        }
    }

    /**
     * With no matched address yet, the state reads as disconnected without asking the lower-level
     * manager.
     */
    public int getConnectState() {
        if (!TextUtils.isEmpty(macAddress)) {
            return bleManager.getConnectionState(macAddress);
        } else {
            return BluetoothGatt.STATE_DISCONNECTED;
        }
    }

    public interface ConnectionListener {
        void onScanStatusChanged(boolean connect);

        void onScanFailed(boolean stopService);

        void onDisconnected();

        void onConnected();

        void onValidateFailed();

        void onValidated();
    }

    /**
     * Only used by doScan when GPS is off, to report that the scan could not start.
     */
    private void notifyDeviceState(boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onScanStatusChanged(connected);
                }
            }
        });
    }

    private void notifyDisconnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyBleStatusChanged(false);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onDisconnected();
                }
            }
        });
    }

    /**
     * Resets scanCount so later scan failures count from zero. It also drops the GPS listener,
     * because scanning is over once a device is connected.
     */
    private void notifyConnected() {
        if (locationChecker != null) {
            locationChecker.unregister();
        }
        scanCount = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onConnected();
                }
            }
        });
    }

    /**
     * disconnect runs first on the calling thread, so its disconnectRequested flag is set before
     * the link drops, and only onValidateFailed reaches listeners.
     */
    private void notifyValidateFailed() {
        disconnect();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyBleStatusChanged(false);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onValidateFailed();
                }
            }
        });
    }

    private void notifyValidated() {
        // The flags are set before posting, so isIdentityValidated and isScanning are already
        // correct when listeners run.
        identityValidated.set(true);
        scanning.set(false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyBleStatusChanged(true);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onValidated();
                }
            }
        });
    }

    private List<ConnectionListener> listeners = new LinkedList<>();
    /**
     * Message 101 is the connect timeout scheduled by onConnectError. Every later connect callback
     * removes it, so it fires only if the device stays silent for the full delay.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    SpLogger.logDebug(TAG, "CONNECTING_TIME_OUT!!!");
                    notifyDisconnected();
                    bleManager.disconnect(macAddress);
                    break;
            }
        }
    };
    private BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onSearchError(int status, String msg) {
            SpLogger.logDebug(TAG, "onSearchError: status=" + status + ", msg=" + msg);
        }

        @Override
        public void onComplete() {
            // The scan window closed without a match while a scan was still active, so this counts
            // as a failure and may trigger a rescan. If a device was found, or disconnect cleared
            // scanning, nothing happens.
            if (!deviceFound.get() && scanning.get()) {
                onScanFailed(false);
            }
        }

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] noData) {
            if (bluetoothDevice != null) {
                String name = bluetoothDevice.getName();
                // The deviceFound check ignores repeated advertisements after a match, so connect
                // is called at most once per scan. Names must start with one of the two prefixes
                // and carry advertising data.
                if (!TextUtils.isEmpty(name) && !deviceFound.get()
                        && (name.startsWith(namePrefix) || name.startsWith(secondaryNamePrefix))
                        && noData != null) {
                    // 厂商数据：前 2 字节为 productId，其余为 SN
                    byte[] mData = BleFrameUtil.parseAdvertiseData((short) 255, noData);
                    // Requiring more than 2 bytes keeps the SN non-empty. Example: 10 bytes of
                    // data give a productId from bytes 0–1 and an 8-byte SN from bytes 2–9.
                    if (mData != null && mData.length > 2) {
                        int pid;
                        byte[] mPid = new byte[2];
                        System.arraycopy(mData, 0, mPid, 0, mPid.length);
                        pid = BleByteUtil.bytesToInt(mPid);
                        byte[] mSn = new byte[mData.length - 2];
                        System.arraycopy(mData, 2, mSn, 0, mSn.length);
                        // scannedSn is overwritten by every prefixed device seen before the match,
                        // not only the matched one; after a match the deviceFound guard freezes
                        // it.
                        scannedSn = new String(mSn);
                        SpLogger.logDebug(TAG, "onLeScan find SN == " + scannedSn + ", MAC == " + bluetoothDevice.getAddress());
                        // Prefix scans (scanForDevice) accept the first qualifying device. SN
                        // scans accept only an exact targetSn match.
                        if (findPreName.get()
                                || (!TextUtils.isEmpty(targetSn) && targetSn.equals(scannedSn))) {
                            deviceFound.set(true);
                            scanning.set(false);
                            // Scanning stops before connect, and macAddress and productId are
                            // fixed here for later calls to disconnect, sendEncrypted and
                            // requestPassword.
                            bleManager.stopScan();
                            macAddress = bluetoothDevice.getAddress();
                            productId = pid;
                            SpLogger.logInfo(TAG, "onLeScan: name=" + bluetoothDevice.getName() + ", address=" + macAddress + ", productId=" + productId
                                    + "  bleDeviceSn=" + scannedSn);
                            bleManager.connect(bluetoothDevice.getAddress(), connectCallback);
                        }
                    }
                }
            }
        }
    };

    /**
     * 设备连接状态
     */
    private BleConnectCallback connectCallback = new BleConnectCallback() {
        @Override
        public void onConnectError(int status, String msg) {
            SpLogger.logDebug(TAG, "BluetoothManager onConnectError " + status + ", msg=" + msg);
            mainHandler.removeMessages(101);
            deviceFound.set(false);
            identityValidated.set(false);
            // Status 50 does not report a disconnect at once. Message 101 is scheduled 20 s later
            // and is cancelled by any following connect callback; otherwise the handler reports
            // the disconnect and drops the link.
            if (status != 50) {
                notifyDisconnected();
            } else {
                // 状态 50 时延迟 20 秒再按连接超时处理
                mainHandler.sendEmptyMessageDelayed(101, 20 * DateUtils.SECOND_IN_MILLIS);
            }
        }

        @Override
        public void onDisconnect() {
            SpLogger.logDebug(TAG, "BluetoothManager onDisconnect: ");
            mainHandler.removeMessages(101);
            deviceFound.set(false);
            identityValidated.set(false);
            // A disconnect this class started only clears the flag. An unexpected drop is reported
            // to listeners.
            if (disconnectRequested.get()) {
                disconnectRequested.set(false);
            } else {
                notifyDisconnected();
            }
        }

        @Override
        public void onServiceDiscover() {
            SpLogger.logDebug(TAG, "BluetoothManager onServiceDiscover: connect success ");
            mainHandler.removeMessages(101);
            // The link is checked again because it may have dropped between discovery and this
            // callback. In that case the attempt is reported as a scan failure with stopService
            // true.
            if (!isConnected()) {
                onScanFailed(true);
            } else {
                notifyConnected();
                // Validation uses the SN read from the matched device's advertisement, not
                // targetSn.
                requestPassword(scannedSn);
            }
        }

        @Override
        public void onConnect() {
            SpLogger.logDebug(TAG, "BluetoothManager onConnect: ");
            mainHandler.removeMessages(101);
            identityValidated.set(false);
        }
    };

    private void notifyBleStatusChanged(boolean online) {
        SpLogger.logDebug(TAG, "notifyBLEConnectStatusChanged：" + online);
        // Only the first device whose devSn equals the scanned SN is updated. When going offline,
        // a Bluetooth-only device is marked Sleep instead of Disconnected.
        List<DeviceBase> dvs = DeviceCenter.getInstance().getAllDevices();
        for (DeviceBase dv : dvs) {
            String devSn = dv.devSn;
            if (devSn != null && devSn.equals(BluetoothManager.getInstance().getScannedSn())) {
                DeviceConnectState devStat = online ? DeviceConnectState.Connected : DeviceConnectState.Disconnected;
                if (dv.isOnlyBluetooth() && !online) {
                    devStat = DeviceConnectState.Sleep;
                }
                dv.setDeviceConnectState(AdapterType.Bluetooth, devStat);
                break;
            }
        }
    }

    /**
     * One-shot 3 s timer per send attempt. Trace: no reply to attempts 1 and 2 brings
     * validateRetry to 1 and 2 and requests again, and the third silent timeout reaches 3 and
     * fails validation. Any reply stops it through identityCallback.
     */
    private void startValidateTimer() {
        stopValidateTimer();
        validateTimer = new Timer();
        validateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SpLogger.logDebug(TAG, "startValidateIdentityTimer run: ");
                validateRetry++;
                if (validateRetry == 3) {
                    validateRetry = 0;
                    notifyValidateFailed();
                } else {
                    requestPassword(scannedSn);
                }
            }
        }, DateUtils.SECOND_IN_MILLIS * 3);
    }

    private void stopValidateTimer() {
        if (validateTimer != null) {
            SpLogger.logDebug(TAG, "stopValidateIdentityTimer: ");
            validateTimer.cancel();
            validateTimer = null;
        }
    }

    private void requestPassword(final String reqSN) {
        // Any status other than 200, or an empty result, fails validation at once without retries.
        PasswordGenerator.generate("", reqSN, String.valueOf(productId), new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, final String data) {
                if (200 == statusCode
                        && !TextUtils.isEmpty(data)) {
                    SpLogger.logDebug(TAG, "validateIdentity reqPwd suc , devSN == " + targetSn + ", reqSN == " + reqSN + ", pid == " + productId);
                    // The generated password becomes dsk before sending, so sendEncrypted encrypts
                    // the GDSK request with it and decrypts the reply with it.
                    dsk = data;
                    final byte[] payload = CoapManager.getInstance().buildGdskRequest();
                    SpLogger.logDebug(TAG, "validateIdentity: payload=" + payload.length);
                    Timer timer = new Timer();
                    // Sending is deferred by 300 ms on a one-shot Timer that cancels itself after
                    // running. The validate timer is restarted at the moment of sending, so its 3
                    // s counts from the send.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startValidateTimer();
                            BluetoothManager.getInstance().sendEncrypted(payload, Command.Type.CON.ordinal(), identityCallback);
                            timer.cancel();
                        }
                    }, 300L);
                } else {
                    notifyValidateFailed();
                }
            }
        });
    }

    private ResultCallback<byte[]> identityCallback = new ResultCallback<byte[]>() {
        @Override
        public void onResultCallback(int statusCode, byte[] data) {
            if (statusCode == 200) {
                Reply reply = CoapManager.getInstance().parseReply(data);
                // A reply that cannot be parsed is ignored without stopping the validate timer, so
                // it counts as a missed attempt.
                if (reply == null) {
                    return;
                }
                stopValidateTimer();
                validateRetry = 0;
                SpLogger.logDebug(TAG, "validateIdentity suc: reply=" + reply.toString());
                if (reply.errorCode == 200 && reply.payload != null) {
                    DskRes resPayload = (DskRes) reply.payload;
                    // The device-supplied key replaces the generated password, and all later
                    // sendEncrypted calls use it.
                    dsk = resPayload.dsk;
                    SpLogger.logDebug(TAG, "validateIdentity onResultCallback: dsk updated");
                    notifyValidated();
                } else {
                    notifyValidateFailed();
                }
            } else {
                // Transport failures end validation at once instead of waiting for the timer
                // retries.
                stopValidateTimer();
                validateRetry = 0;
                SpLogger.logDebug(TAG, "onFail: status=" + statusCode);
                notifyValidateFailed();
            }
        }
    };

    public void removeListener(ConnectionListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void scanBySn(String sn) {
        // Because && binds tighter than ||, this disconnects when sn is null or when a different
        // SN is requested while connected. The same SN keeps the link, so doScan can reuse it.
        if (sn == null || !sn.equals(targetSn) && isConnected()) {
            disconnect();
        }
        targetSn = sn;
        // Fixed 5 s scan window with cancel false, matching by SN.
        doScan(5000, false, false);
    }

    /**
     * Always drops an existing connection first. Because disconnect sets disconnectRequested,
     * doScan then scans again even if the link has not closed yet.
     */
    public void scanForDevice(int millis, boolean cancel) {
        if (isConnected()) {
            disconnect();
        }
        doScan(millis, cancel, true);
    }

    public void scanBySnWithTimeout(String sn, int millis, boolean cancel) {
        if (sn == null || !sn.equals(targetSn) && isConnected()) {
            disconnect();
        }
        targetSn = sn;
        doScan(millis, cancel, false);
    }

    /**
     * findPre chooses prefix matching in onLeScan and turns off rescans in onScanFailed. The
     * arguments are stored so rescans reuse them.
     */
    private void doScan(int millis, boolean cancel, boolean findPre) {
        scanMillis = millis;
        scanCancel = cancel;
        findPreName.set(findPre);
        SpLogger.logDebug(TAG, "bluetoothScan deviceSn=" + targetSn + ", millis=" + millis + ", cancel=" + cancel + ", findPre=" + findPre);
        // An already connected device is reused without scanning: listeners get onConnected again,
        // then either a fresh validation or an immediate onValidated.
        if (macAddress != null && isConnected() && !disconnectRequested.get()) {
            notifyConnected();
            if (!identityValidated.get()) {
                requestPassword(scannedSn);
            } else {
                notifyValidated();
            }
        } else {
            // On the special brands, GPS must be on to scan. The GPS listener is registered first
            // so a later switch-off can abort the scan. If GPS is already off, scanning is never
            // set and only onScanStatusChanged(false) is sent.
            if (isSpecialBrand()) {
                if (locationChecker == null)
                    locationChecker = new LocationHelper(App.getInstance().getAppContext());
                locationChecker.register(this);
                if (!isGpsEnabled()) {
                    notifyDeviceState(false);
                    return;
                }
            }
            scanning.set(true);
            isBleBusy();
            // Match and validation flags are cleared so that a result from an earlier session
            // cannot stop this scan.
            deviceFound.set(false);
            identityValidated.set(false);
            bleManager.startScan(millis, cancel, scanCallback);
        }
    }

    /**
     * The outgoing data and the reply both use the dsk current at call time. A reply that fails to
     * decrypt or decrypts to nothing is dropped with no callback, which during validation leaves
     * the validate timer to retry.
     */
    public void sendEncrypted(byte[] data, int flag, final ResultCallback<byte[]> callback) {
        bleManager.sendData(macAddress, StaCipher.encryptBytes(data, dsk), flag, new BleDataCallback<byte[]>() {

            @Override
            public void onSuccess(int statusCode, byte[] data) {
                byte[] resp = data;
                byte[] decData = StaCipher.decryptBytes(resp, dsk);
                if (null == decData) {
                    SpLogger.logDebug(TAG, "onSuccess: 解密失败");
                    return;
                }
                if (decData.length == 0) {
                    SpLogger.logError(TAG, "onSuccess: Bluetooth data err");
                    return;
                }
                // With a null callback, the decrypted data goes to the DataListener, so callers
                // that pass null depend on setDataListener having been called.
                if (callback != null) {
                    callback.onResultCallback(200, decData);
                } else {
                    dataListener.onDataReceived(decData);
                }
            }

            @Override
            public void onFailure(int status, int statusCode, String errorMessage) {
                if (callback != null) {
                    // Failures reach only an explicit callback, with the second status argument
                    // and null data; DataListener users get nothing.
                    callback.onResultCallback(statusCode, null);
                }
            }

        });
    }

    /**
     * 通知蓝牙设备开始OTA升级
     */
    public void notifyUpgrade(DeviceBase device, final int uv, final ResultCallback<Reply> callback) {
        // Commands are sent only to devices holding the Bluetooth lock; otherwise the callback
        // gets 1010 at once and nothing is sent.
        if (!device.isBluetoothLock()) {
            callback.onResultCallback(1010, null);
            return;
        }
        final OtaNotificationReqPayload req = new OtaNotificationReqPayload();
        req.uv = uv;
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(device);
        builder.withType(Command.Type.CON);
        builder.withAdapterType(AdapterType.Bluetooth);
        builder.withOptionSeq(4);
        builder.withCode(Command.Code.POST);
        builder.withUri(CoapPath.V4_NTF_DEV_OTA.getPath());
        builder.withPayload(req);
        // Confirmable POST to the OTA notification path with a 30 s delay, and the reply is
        // delivered on the main thread. The command is registered with BluetoothTransferControl
        // before sending.
        builder.withDelay(30000L);
        builder.withMainThread(true);
        Command command = builder.build();
        command.setTag("notifyUpgrade");
        BluetoothTransferControl.getInstance().registerCommand(command);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply res) {
                SpLogger.logDebug(TAG, "notifyUpgrade res == " + res);
                // A missing reply gives -1. A reply without payload passes on its errorCode.
                // Unlike the other reply handlers, a non-200 errorCode with a payload is still
                // parsed.
                if (res == null || res.payload == null) {
                    if (res == null) {
                        SpLogger.logError(TAG, "res == null");
                        callback.onResultCallback(-1, null);
                    } else {
                        callback.onResultCallback(res.errorCode, null);
                    }
                    return;
                }
                JsonPayload2 resPayload = null;
                // A response is parsed as the notification result. A request coming from the
                // device is parsed as its MCU info request. Both are rebuilt through a JSON round
                // trip of the generic payload.
                if (res.isResponse) {
                    resPayload = new MucNotificationResPayload();
                    resPayload = (JsonPayload2) resPayload.fromJson(res.payload.toJsonString());
                } else {
                    resPayload = new McuInfoReqPayload();
                    resPayload = (JsonPayload2) resPayload.fromJson(res.payload.toJsonString());
                }
                if (resPayload == null) {
                    SpLogger.logError(TAG, "notifyUpgrade resPayload format err");
                    callback.onResultCallback(1010, null);
                } else {
                    // 要把 rawData 赋给新的 payload，方便后续处理
                    resPayload.rawData = res.payload.rawData;
                    res.payload = resPayload;
                    callback.onResultCallback(200, res);
                }
            }
        });

        device.sendCommand(command);
    }

    /**
     * Answers a device request with file info: an ACK that reuses the request's messageId and uri,
     * with pre-built data from CoapManager. Sticky is set and a 30 s delay applies.
     */
    public void replyMcuInfo(DeviceBase device, Reply request, McuFileInfoRes r, final ResultCallback<Reply> callback) {
        if (!device.isBluetoothLock()) {
            callback.onResultCallback(1010, null);
            return;
        }
        final byte[] data = CoapManager.getInstance().buildFileInfoRequest(request, r);
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(device);
        builder.withType(Command.Type.ACK);
        builder.withAdapterType(AdapterType.Bluetooth);
        builder.withOptionSeq(4);
        builder.withCode(Command.Code.POST);
        builder.withUri(request.uri);
        builder.withDelay(30000L);
        builder.withMainThread(true);
        builder.withRequestData(data);
        builder.withSticky(true);
        Command command = builder.build();
        command.setMessageId(request.messageId);
        command.setTag("replyMcuInfo");
        BluetoothTransferControl.getInstance().registerCommand(command);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply res) {
                SpLogger.logDebug(TAG, "replyMcuInfo res == " + res);
                if (res == null || res.errorCode != 200 || res.payload == null) {
                    if (res == null) {
                        SpLogger.logError(TAG, "res == null");
                        callback.onResultCallback(-1, null);
                    } else {
                        callback.onResultCallback(res.errorCode, null);
                    }
                    return;
                }
                // The next message must be the device's package request, not a response; a
                // response gives -1.
                if (res.isResponse) {
                    SpLogger.logError(TAG, "is response err !!! we need request from bluetooth");
                    callback.onResultCallback(-1, null);
                } else {
                    JsonPayload2 resPayload = new McuPkgReqPayload();
                    resPayload = (JsonPayload2) resPayload.fromJson(res.payload.toJsonString());
                    if (resPayload == null) {
                        SpLogger.logError(TAG, "replyMcuInfo resPayload format err");
                        callback.onResultCallback(1010, null);
                    } else {
                        // 要把 rawData 赋给新的 payload，方便后续处理
                        resPayload.rawData = res.payload.rawData;
                        res.payload = resPayload;
                        callback.onResultCallback(200, res);
                    }
                }
            }
        });
        device.sendCommand(command);
    }

    /**
     * Sends one package of data as an ACK to the device's package request, reusing its messageId
     * and uri.
     */
    public void replyMcuPkg(DeviceBase device, Reply request, byte[] pkgData, final ResultCallback<Reply> callback) {
        if (!device.isBluetoothLock()) {
            callback.onResultCallback(1010, null);
            return;
        }
        final byte[] data = CoapManager.getInstance().buildRawRequest(request, pkgData);
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(device);
        builder.withType(Command.Type.ACK);
        builder.withAdapterType(AdapterType.Bluetooth);
        builder.withOptionSeq(4);
        builder.withCode(Command.Code.POST);
        builder.withUri(request.uri);
        builder.withDelay(30000L);
        builder.withMainThread(true);
        builder.withRequestData(data);
        builder.withSticky(true);
        Command command = builder.build();
        command.setMessageId(request.messageId);
        command.setTag("replyMcuPkg");
        BluetoothTransferControl.getInstance().registerCommand(command);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply res) {
                SpLogger.logDebug(TAG, "replyMcuPkg res == " + res);
                if (res == null || res.errorCode != 200 || res.payload == null) {
                    if (res == null) {
                        SpLogger.logError(TAG, "res == null");
                        callback.onResultCallback(-1, null);
                    } else {
                        callback.onResultCallback(res.errorCode, null);
                    }
                    return;
                }
                if (res.isResponse) {
                    SpLogger.logError(TAG, "is response err !!! we need request from bluetooth");
                    callback.onResultCallback(-1, null);
                } else {
                    // 按 uri 选择 payload 类型解析
                    JsonPayload2 resPayload = new JsonPayload2();
                    if (res.uri.equals(CoapPath.V4_DEV_OTA_UPGRADE_END.getPath())) {
                        resPayload = new McuFlagRes();
                        resPayload = (JsonPayload2) resPayload.fromJson(res.payload.toJsonString());
                    } else if (res.uri.equals(CoapPath.V4_DEV_OTA_OPKG.getPath())) {
                        resPayload = new McuPkgReqPayload();
                        resPayload = (JsonPayload2) resPayload.fromJson(res.payload.toJsonString());
                    }
                    if (resPayload == null) {
                        SpLogger.logError(TAG, "replyMcuPkg resPayload format err");
                        callback.onResultCallback(1010, null);
                    } else {
                        // 要把 rawData 赋给新的 payload，方便后续处理
                        resPayload.rawData = res.payload.rawData;
                        res.payload = resPayload;
                        callback.onResultCallback(200, res);
                    }
                }
            }
        });
        device.sendCommand(command);
    }

    /**
     * Sends the upgrade flag as an ACK to the device's request. This command is passed straight to
     * device.sendCommand without registering with BluetoothTransferControl.
     */
    public void replyMcuUpgrade(DeviceBase device, Reply request, McuFlagRes r, final ResultCallback<Reply> callback) {
        if (!device.isBluetoothLock()) {
            callback.onResultCallback(1010, null);
            return;
        }
        final byte[] data = CoapManager.getInstance().buildFlagRequest(request, r);
        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(device);
        builder.withType(Command.Type.ACK);
        builder.withAdapterType(AdapterType.Bluetooth);
        builder.withOptionSeq(4);
        builder.withCode(Command.Code.POST);
        builder.withUri(request.uri);
        builder.withDelay(30000L);
        builder.withMainThread(true);
        builder.withRequestData(data);
        builder.withSticky(true);
        Command command = builder.build();
        command.setMessageId(request.messageId);
        command.setTag("replyMcuUpgrade");
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply res) {
                SpLogger.logDebug(TAG, "replyMcuUpgrade res == " + res);
                // Any reply is passed through with its own errorCode and no payload parsing; only
                // a missing reply becomes -1.
                if (res != null) {
                    callback.onResultCallback(res.errorCode, res);
                } else {
                    SpLogger.logError(TAG, "res == null");
                    callback.onResultCallback(-1, null);
                }
            }
        });
        device.sendCommand(command);
    }

    public void addListener(ConnectionListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are ignored and new listeners go to the front. Listeners are notified from
        // the end, so registration order is kept.
        if (!listeners.contains(listener)) {
            listeners.add(0, listener);
        }
    }

    public void setDataListener(DataListener dataListener) {
        // A null listener is ignored, so the current DataListener cannot be cleared through this
        // method.
        if (dataListener == null) {
            return;
        }
        this.dataListener = dataListener;
    }

    public interface DataListener {
        void onDataReceived(byte[] data);
    }

}
