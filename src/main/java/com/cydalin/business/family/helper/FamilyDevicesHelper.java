/*
 * Loads a family's bound devices into DeviceCenter, then brings their connection states up to
 * date. loadDevices arms a two-minute timeout and requests the bound devices. On success it hands
 * them to prepareDevices, which marks them Waiting, registers them, reports them to the caller and
 * schedules refreshRemoteStates. That refresh goes through fetchDevices with a RetryCallback, and
 * a successful non-empty result leads to postDeviceSetup. The static mainHandler carries the
 * timeout, the retry handling and the setup work onto the main thread.
 */
package com.cydalin.business.family.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.component.AppServices;

import com.cydalin.business.device.helper.DevBizHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.BluetoothDeviceAdapter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.main.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家庭以及设备数据加载辅助工具
 */
public class FamilyDevicesHelper {
    /**
     * Set when a load starts and cleared by the timeout, so a getBindDevices reply that arrives
     * after the timeout sees false and is dropped instead of reaching the caller a second time.
     */
    private static boolean loading = false;

    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化一些所需的设备实例
     */
    private static void initDevices() {
        // An empty or null device list skips setup entirely, and null entries are passed over one
        // by one.
        List<DeviceBase> devices = DeviceCenter.getInstance().getAllDevices();
        if (devices == null || devices.isEmpty())
            return;
        for (DeviceBase dev : devices) {
            if (dev == null)
                continue;
            try {
                // Cameras get their live playback stopped, and curtains without roll support are
                // asked for their type with no callback.
                if (dev instanceof BaseIPC) {
                    ((BaseIPC) dev).stopLive();
                } else if (dev instanceof Curtain && !(((Curtain) dev).rollSupported)) {
                    ((Curtain) dev).queryCurtainType(null);
                }
            } catch (Exception ex) {
                // A failure on one device is only logged, and the loop goes on to the next device.
                SpLogger.logError("FamilyDevicesHelper", "Fail to add dev to DeviceCenter:" + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * 获取设备的远程情况
     *
     * @param devices 需要查询的设备列表
     */
    private static void refreshRemoteStates(final List<DeviceBase> devices) {
        // Retry count 0 means at most one retry follows. On success with a non-empty list, setup
        // moves to the App executor and from there is posted to the main thread; on failure, any
        // devices that came back are marked Remote Disconnected.
        FamilyDevicesHelper.fetchDevices(devices, 0, new ResultCallback<List<DeviceBase>>() {
            @Override
            public void onResultCallback(int code, final List<DeviceBase> result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    if (null != result && result.size() > 0) {
                        App.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                FamilyDevicesHelper.postDeviceSetup(result);
                            }
                        });
                    }
                } else if (result != null) {
                    for (DeviceBase dev : result) {
                        dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
                    }
                }
            }
        });
    }

    /**
     * 私有方法，处理所有设备数据，初始化本地设备连接
     */
    private static void prepareDevices(final List<DeviceBase> devices, final ResultCallback<List<DeviceBase>> callback) {
        // Clears DeviceCenter first, so devices from an earlier load do not linger next to the new
        // list.
        DeviceCenter.getInstance().reset();
        for (DeviceBase dev : devices) {
            // Each device starts as Remote Waiting until the refresh reports its real state, and
            // Bluetooth door locks also get a Bluetooth channel marked Disconnected.
            dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Waiting);
            if (dev instanceof DoorLock && ((DoorLock) dev).isBluetoothLock()) {
                dev.addChannel(new BluetoothDeviceAdapter(dev));
                dev.setDeviceConnectState(AdapterType.Bluetooth, DeviceConnectState.Disconnected);
            }
        }

        DeviceCenter.getInstance().updateDevices(devices);

        // The caller gets code 200 and the list before any remote state is known; the states
        // arrive later through refreshRemoteStates on the App executor.
        callback.onResultCallback(200, devices);
        App.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FamilyDevicesHelper.refreshRemoteStates(devices);
            }
        });
    }

    /**
     * Applies a remote state reported by the refresh. An MdbIpcDevice ignores cs: it becomes
     * Connected only after both its status query and its extended-data request reply, whatever
     * their error codes, while its flags are fetched in parallel. An IPCPlayer becomes Connected
     * once its status query replies, and any other device takes cs directly.
     */
    static void updateConnectState(final DeviceBase device, final DeviceConnectState cs) {
        if (device instanceof MdbIpcDevice) {
            device.queryRealTimeStatus(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errCode, String result) {
                    ((MdbIpcDevice) device).reqExtendData(new ResultCallback<DeviceExtendData>() {
                        @Override
                        public void onResultCallback(int errCode, DeviceExtendData result) {
                            device.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
                        }
                    });
                }
            });

            CoreFactory.getCloudApi().getDeviceFlags(device.id, new ResultCallback<Map<String, Integer>>() {
                @Override
                public void onResultCallback(int errCode, Map<String, Integer> result) {
                    // The flags replace pitchConfig and are saved locally only when the call
                    // returns 200 with a non-empty map.
                    if (errCode == 200 && result != null && result.size() > 0) {
                        ((MdbIpcDevice) device).config.pitchConfig = result;
                        device.saveLocalData();
                    }
                }
            });
        } else if (device instanceof IPCPlayer) {
            device.queryRealTimeStatus(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errCode, String result) {
                    device.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
                }
            });
        } else {
            // Sensors on CoAP version 4 also get a real-time status query, with no callback,
            // before their state is set.
            if (device.category.parentType() == CategoryType.Sensor && device.getCoapVer() == 4) {
                device.queryRealTimeStatus(null);
            }
            device.setDeviceConnectState(AdapterType.Remote, cs);
        }
    }

    static void fetchDevices(List<DeviceBase> devices, int retryCount, ResultCallback<List<DeviceBase>> callback) {
        // A fresh loader is created on each call; the RetryCallback carries the retry count and
        // the original list, so the reply can be retried or matched back to that list.
        CoreFactory.createDeviceListLoader().refreshDevices(devices, new RetryCallback(retryCount, devices, callback));
    }

    private static void postDeviceSetup(final List<DeviceBase> devices) {
        // 在主线程启动设备
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The order on the main thread is: camera and curtain initialisation, then a
                // device search only when the network is up, then key updates for standalone
                // devices without device shadow support, and stopCoap last.
                FamilyDevicesHelper.initDevices();

                if (NetworkUtils.isNetworkConnected(App.getInstance().getApplication())) {
                    DevBizHelper.searchDevices();
                }

                // Reads the device set back from DeviceCenter, so it covers whatever
                // prepareDevices registered.
                List<DeviceBase> devs = DeviceCenter.getInstance().getAllDevices();

                for (DeviceBase dev : devs) {
                    if (dev.isStandalone() && !dev.isSupportDevShadow()) {
                        CoapManager.getInstance().updateKeyForDevice(dev);
                    }
                }

                DeviceCenter.getInstance().stopCoap();
            }
        });
    }

    /**
     * 加载设备列表到设备中心<br/>
     * 完成后，设备可用
     *
     * @param familyId 家庭ID
     */
    public static void loadDevices(int familyId, final ResultCallback<List<DeviceBase>> callback) {
        //释放数据
        CommandQueue.getInstance().cancelAll();
        // Logs the VM's maximum heap in megabytes; for example, 268435456 bytes logs as 256.
        SpLogger.logInfo("FamilyDevicesHelper", Long.toString(Runtime.getRuntime().maxMemory() / 1024 / 1024));

        loading = true;
        // If no reply arrives within 2 * 60 * 1000 = 120000 ms, this runnable clears loading and
        // reports code 1000 with a null list.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SpLogger.logDebug("FamilyDevicesHelper", "req device list is no callback after 120");
                loading = false;
                if (null != callback)
                    callback.onResultCallback(1000, null);
            }
        };
        // 超时保护
        mainHandler.postDelayed(runnable, 2 * 60 * 1000);

        AppServices.getFamilyManager().getBindDevices(familyId, new ResultCallback<List<DeviceBase>>() {
            @Override
            public void onResultCallback(int errCode, List<DeviceBase> devices) {
                // Removing the timeout first stops it from firing after a reply, and the loading
                // check below covers a reply that comes after the timeout has already fired.
                mainHandler.removeCallbacks(runnable);

                // Without a callback the reply is discarded, so prepareDevices never runs and
                // DeviceCenter keeps its old contents.
                if (callback == null || !loading) {
                    return;
                }

                // An error code is passed through with an empty list rather than null.
                if (!HttpStatusChecker.isSuccess(errCode)) {
                    callback.onResultCallback(errCode, new ArrayList<DeviceBase>(0));
                } else if (devices == null || devices.isEmpty()) {
                    // An empty family resets DeviceCenter and cancels queued commands, then
                    // reports success with an empty list; no remote refresh is started.
                    DeviceCenter.getInstance().reset();
                    CommandQueue.getInstance().cancelAll();
                    callback.onResultCallback(errCode, new ArrayList<DeviceBase>(0));
                } else {
                    FamilyDevicesHelper.prepareDevices(devices, callback);
                }
            }
        });
    }
}
