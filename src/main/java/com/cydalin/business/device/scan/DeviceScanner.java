/*
 * Finds devices on the local network, binds supported new ones to the current family and registers
 * them in DeviceCenter, passing results to a DeviceOperationCallback. startScan runs an
 * IDeviceFind finder and, when Wi-Fi settings are set, ElianSmartConfig for the same span. A found
 * device for which DeviceCenter's getDeviceCount is non-negative may be registered at once when
 * auto-bind is on, and a central box also gets a match command. Other supported devices are queued
 * in pendingDevices and bound one at a time through the server, with the next bind posted 100 ms
 * after each reply on the main-thread handler. stopScan stops both and clears the queue and the
 * handler's pending work.
 */
package com.cydalin.business.device.scan;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.net.http.model.ApiResponse;
import com.cydalin.business.device.bean.WifiConfig;
import com.cydalin.business.device.callback.DeviceOperationCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.main.CoreDeviceHelper;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceAdapter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import app.ui.FrequencySortCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceScanner implements DeviceOperationCallback {
    public static final String TAG = "Scan$" + DeviceScanner.class.getSimpleName();

    private Handler handler;

    private DeviceOperationCallback callback;

    private IDeviceFind finder;

    private ElianSmartConfig smartConfig;

    /**
     * Name passed to finder.findByName on every finder start.
     */
    private String sourceId = "0";

    private WifiConfigBean wifiSettings;

    private DeviceFilter filter;

    private long startTime;

    /**
     * Queue of devices waiting to be bound; its head is bound next. The finder callback adds to
     * it, and the bind reply and the scheduled step remove from it.
     */
    private List<DeviceBase> pendingDevices = new ArrayList<>();
    /**
     * Set after a successful server bind. It suppresses the timeout report in onDevicesFound.
     */
    private boolean hasBound;
    private boolean autoBind = false;

    private boolean scanning = false;

    /**
     * Per device id count of resent match commands. It is created on first use.
     */
    private Map<String, Integer> macRetries;
    private IDeviceFind.FindCallback finderListener = new IDeviceFind.FindCallback() {

        // Auto-bind builds a 200 response from the stored device's serial number and id and the
        // current family id. It then registers the device as if the server bind had succeeded. A
        // central box gets a match command whether or not auto-bind is on. This path returns
        // early, so the device is never queued.
        @Override
        public void onDeviceFound(DeviceBase deviceBase) {
            if (deviceBase == null) {
                return;
            }

            SpLogger.logDebug(TAG, "find a device deviceId:" + deviceBase.id + ",productId=" + deviceBase.productId + ",thread=" + Thread.currentThread().getName());
            // 检查设备时候已在家
            if (DeviceCenter.getInstance().getDeviceCount(deviceBase.id) >= 0) {
                // 尝试自动绑定
                if (autoBind && filter != null && filter.accept(deviceBase)) {
                    DeviceBase sourceDevice = DeviceCenter.getInstance().getDevice(deviceBase.id);
                    ApiResponse<UserAccount> apiResponse = new ApiResponse<>();
                    apiResponse.status = 200;
                    apiResponse.result = new UserAccount();
                    apiResponse.result.dev_sn = sourceDevice.devSn;
                    apiResponse.result.device_id = sourceDevice.id;
                    apiResponse.result.home_id = "" + FamilyStorage.getFamilyId();
                    registerDevice(deviceBase, apiResponse);
                }
                SpLogger.logDebug(TAG, "device is in family:" + deviceBase.id);
                // 设备已在家
                if (deviceBase.category.id == CategoryType.CentralBox.id) {
                    sendMatchCommand(deviceBase);
                }
                return;
            }

            // 是需要的设备 加入待绑定设备列表
            if (isSupported(deviceBase)) {
                pendingDevices.add(deviceBase);
                bindDevice(deviceBase);
            }
        }

        // When the find batch ends with no supported device and nothing bound yet, the caller gets
        // the elapsed time; a scan started 30 000 ms earlier reports setTimeout(30000).
        @Override
        public void onDevicesFound(List<DeviceBase> devices) {
            onError((Exception) null);

            boolean support = hasSupportedDevice(devices);
            if (!support && !hasBound) {
                setTimeout(elapsedSinceStart());
            }
        }

        // A find error is reported as a timeout with the elapsed milliseconds.
        @Override
        public void onFindError(BaseRuntimeException e) {
            setTimeout(elapsedSinceStart());
        }
    };

    /**
     * Allows only one server bind at a time. bindDevice sets it under a lock, and the step posted
     * by scheduleNext clears it.
     */
    private boolean binding = false;

    public DeviceScanner(DeviceOperationCallback callback) {
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void stopFinder() {
        if (finder != null && finder.isFinding()) {
            finder.startFind();
        }
    }

    private void stopSmartConfig() {
        if (smartConfig != null) {
            smartConfig.stop();
        }
    }

    private long elapsedSinceStart() {
        return System.currentTimeMillis() - startTime;
    }


    /**
     * A 200 reply tags the device with the family id and registers it. A 406 reply finishes it as
     * already bound (finalWithBind true). Any non-null response is also forwarded to
     * onDevicesLoaded. Every non-200 code reports a timeout. Code 1000, logged as a bind timeout,
     * puts the device back at the tail of the queue for a later attempt.
     */
    private void bindDevice(final DeviceBase deviceBase) {
        synchronized (this) {
            if (binding) {
                return;
            }
            binding = true;
        }
        // Read before the request so the tag added on success matches the family sent to the
        // server.
        final int familyId = FamilyStorage.getFamilyId();
        CoreDeviceHelper.getCoreDevice().bindDevice(deviceBase.id, familyId, new ResultCallback<ApiResponse<UserAccount>>() {
            @Override
            public void onResultCallback(int code, ApiResponse<UserAccount> response) {
                SpLogger.logDebug(TAG, "bind dev status:" + code + ",result" + response);
                if (response != null) {
                    if (code == 200) {
                        deviceBase.addTag("" + familyId);
                        hasBound = true;
                        registerDevice(deviceBase, response);
                    } else if (code == 406) {
                        finishBinding(deviceBase, response);
                    }
                    onDevicesLoaded(response);
                }

                if (code != 200) {
                    setTimeout(elapsedSinceStart());
                }
                pendingDevices.remove(deviceBase);
                if (code == 1000) {
                    SpLogger.logDebug(TAG, "bind time out");
                    pendingDevices.add(pendingDevices.size(), deviceBase);
                }
                scheduleNext();
            }

            // After 100 ms on the main thread, clears binding and binds the queue head if still
            // scanning. An unsupported head is dropped and another 100 ms step is posted. Two
            // unsupported heads therefore delay the next bind to about 300 ms after the reply.
            private void scheduleNext() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding = false;
                        if (pendingDevices.size() > 0 && scanning) {
                            DeviceBase device = pendingDevices.get(0);
                            if (isSupported(device)) {
                                bindDevice(pendingDevices.get(0));
                            } else {
                                SpLogger.logDebug(TAG, "not need to bind next device:" + device);
                                pendingDevices.remove(device);
                                scheduleNext();
                            }
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Builds a new finder on each call and sets its timeout before it starts finding.
     */
    private void startFinder(long timeout, IDeviceFind.FindType findType) {
        finder = CoreFactory.createDeviceFinder();
        finder.setFindTimeout(timeout);

        if (finder.isFinding()) {
            return;
        }

        finder.registerFindCallback(finderListener, false);
        finder.startFindByType(findType);
        finder.findByName(sourceId);
    }

    public void setAutoBind(boolean autoBind) {
        this.autoBind = autoBind;
    }

    public void setFilter(DeviceFilter filter) {
        this.filter = filter;
    }

    /**
     * Ignored while scanning. startTime is the base for every elapsed time reported later.
     */
    public void startScan(long scanTime, IDeviceFind.FindType findType) {
        if (scanning) {
            return;
        }
        startTime = System.currentTimeMillis();
        startFinder(scanTime, findType);
        configureWifi(scanTime);
        scanning = true;
    }

    /**
     * Does nothing without Wi-Fi settings. The ElianSmartConfig instance is reused across scans.
     */
    private void configureWifi(long scanTime) {
        if (wifiSettings == null) {
            return;
        }

        if (smartConfig == null) {
            smartConfig = new ElianSmartConfig();
        }

        smartConfig.setTimeout(scanTime);
        smartConfig.start(wifiSettings.getSsid(), wifiSettings.getPassword());

    }

    public boolean isScanning() {
        return scanning;
    }

    private boolean hasSupportedDevice(List<DeviceBase> devices) {
        if (ListUtils.isEmpty(devices)) {
            return false;
        }

        for (DeviceBase device : devices) {
            if (isSupported(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * removeCallbacksAndMessages(null) also cancels pending bind steps and the periodic match
     * resends.
     */
    public void stopScan() {
        stopFinder();
        stopSmartConfig();

        scanning = false;
        pendingDevices.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The device must be available in DeviceCenter; after that, a null filter accepts every
     * device.
     */
    private boolean isSupported(DeviceBase deviceBase) {
        if (!DeviceCenter.getInstance().isDeviceAvailable(deviceBase)) {
            SpLogger.logDebug(TAG, "no supported return!!! deviceId=" + deviceBase.id);
            return false;
        }

        if (filter == null || filter.accept(deviceBase)) {
            return true;
        }

        return false;
    }


    public void setWifiSettings(WifiConfigBean wifiSettings) {
        this.wifiSettings = wifiSettings;
    }

    public interface DeviceFilter {
        boolean accept(DeviceBase device);
    }

    /**
     * Refreshes the device key when none is valid, then sends a confirmable match request over
     * local Wi-Fi with the credentials and sess_time 150, using a 12 s timeout. A failed reply is
     * resent up to 3 times per device id, and the counter is cleared on success or after the third
     * resend. While scanning, each send also schedules another send 150 000 ms later.
     */
    private void sendMatchCommand(final DeviceBase device) {
        SpLogger.logDebug(TAG, "send set match !");
        if (!CoapManager.getInstance().hasValidKey(device.id)) {
            SpLogger.logDebug(TAG, "dev :" + device.id + " has no valid secureKey");
            CoapManager.getInstance().updateKeyForDevice(device);
        }
        if (macRetries == null) {
            macRetries = new HashMap<>();
        }

        WifiConfig cboxConfig = new WifiConfig();
        if (wifiSettings != null) {
            cboxConfig.wifi_ssid = wifiSettings.getSsid();
            cboxConfig.wifi_pwd = wifiSettings.getPassword();
        }

        cboxConfig.sess_time = (short) 150;

        Command command = new Command(
                device,
                AdapterType.LocalWifi,
                Command.Type.CON,
                CoapPath.REQ_CTRL_MATCH.getPath(),
                cboxConfig
        );
        command.setTimeoutMillis(12000L);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(final Command command, Reply reply) {
                SpLogger.logDebug(TAG, "set match core:" + reply.errorCode);
                int retries = 0;
                if (macRetries.get(command.getDeviceId()) == null) {
                    retries = 0;
                } else {
                    retries = macRetries.get(command.getDeviceId());
                }
                if (!reply.isSuccess() && retries < 3) {
                    macRetries.put(command.getDeviceId(), ++retries);
                    sendMatchCommand(command.getDevice());
                } else {
                    macRetries.remove(command.getDeviceId());
                }
            }
        });

        device.sendCommand(command);

        if (isScanning()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMatchCommand(device);
                }
            }, 150000L);
        }

    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Clears scanning, so startScan can run again and scheduleNext stops taking devices from the
     * queue.
     */
    @Override
    public void onError(Exception error) {
        if (callback != null) {
            callback.onError(error);
        }
        scanning = false;
    }

    @Override
    public void setTimeout(long time) {
        if (callback != null) {
            callback.setTimeout(time);
        }
    }

    @Override
    public void operateDevice(DeviceBase deviceBase, boolean finalWithBind, ApiResponse<UserAccount> apiResponse) {
        if (callback != null) {
            callback.operateDevice(deviceBase, finalWithBind, apiResponse);
        }
    }

    @Override
    public void onDevicesLoaded(ApiResponse<UserAccount> response) {
        if (callback != null) {
            callback.onDevicesLoaded(response);
        }
    }

    /**
     * Adds a RemoteAdapter channel marked Connected. Non-IPC devices get the first known CBox, or
     * null, as their center box. The device is then added to DeviceCenter, frequency and key are
     * updated, and on the main thread name and serial number are filled before operateDevice with
     * finalWithBind false. response.result must be non-null here.
     */
    private void registerDevice(final DeviceBase device, final ApiResponse<UserAccount> response) {
        DeviceAdapter openker = new RemoteAdapter(device);

        openker.setConnectState(DeviceConnectState.Connected);
        device.addChannel(openker);

        List<DeviceBase> cv = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        if (!(device instanceof BaseIPC)) {
            device.setCenterBox(cv.isEmpty() ? null : cv.get(0));
        }

        DeviceCenter.getInstance().addDevice(device);
        FrequencySortCache.getInstance().recordFrequency(device.id);
        CoapManager.getInstance().updateKeyForDevice(device);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (device.category.equals(CategoryType.CentralBox)) {
                    sendMatchCommand(device);
                }

                device.name = ProductManager.Companion.getInstance().getProductName(device.productId);
                device.devSn = response.result.dev_sn;
                operateDevice(device, false, response);
            }
        });

    }

    /**
     * Used for the 406 reply. It fills the product name only when the name is empty and reports
     * with finalWithBind true.
     */
    private void finishBinding(DeviceBase deviceBase, ApiResponse<UserAccount> response) {
        if (TextUtils.isEmpty(deviceBase.name)) {
            deviceBase.name = ProductManager.Companion.getInstance().getProductName(deviceBase.productId);
        }
        operateDevice(deviceBase, true, response);
    }

}
