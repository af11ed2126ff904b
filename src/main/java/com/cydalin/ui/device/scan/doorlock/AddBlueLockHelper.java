/*
 * Drives adding a Bluetooth door lock: startDeviceDiscovery sends a discovery command over
 * Bluetooth, and a successful reply is parsed into FindDeviceRes. The reply's product info is then
 * taken from the local ProductManager cache or fetched from the cloud. The data is turned into a
 * DeviceBase and bound to the current family through the core device. On a 200 bind it gets
 * Bluetooth and remote channels, is added to DeviceCenter and has its serial number settled.
 * writeWifiInfo separately sends Wi-Fi credentials to the device. Outcomes reach registered
 * WifiConfigListener and DeviceAddListener objects on the main thread, and retryCount is the
 * shared state counting 404 bind replies.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.main.CoreDeviceHelper;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.FindDeviceRes;
import com.cydalin.spotmau.coredev.coap.payload.FindNewReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.WifiConfigPayload;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.dispatch.BluetoothTransferControl;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.BluetoothDeviceAdapter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceAdapter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.LocalWifiAdapter;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import app.ui.FrequencySortCache;
import app.net.http.model.ApiResponse;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 智能门锁蓝牙添加设备助手类
 */
public class AddBlueLockHelper {

    /**
     * Counts 404 bind replies; notifyFailure and notifyDeviceAdded put it back to 0, so each final
     * outcome starts the next attempt from zero.
     */
    private int retryCount = 0;

    /**
     * Listener lists are only iterated inside runnables posted to mainHandler; the add methods
     * skip a listener that is already present.
     */
    private List<WifiConfigListener> wifiListeners = new LinkedList<>();
    private List<DeviceAddListener> deviceListeners = new LinkedList<>();

    /**
     * Bound to the main looper so every listener callback runs on the UI thread, whatever thread
     * the command reply or network callback arrived on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    private void notifyWifiSuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WifiConfigListener l : wifiListeners) {
                    l.onWifiSuccess();
                }
            }
        });
    }

    private void notifyWifiFailure() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WifiConfigListener l : wifiListeners) {
                    l.onWifiFailure();
                }
            }
        });
    }


    /**
     * The retry count is reset before posting, so it is already zero when listeners see the
     * failure.
     */
    private void notifyFailure() {
        resetRetryCount();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceAddListener l : deviceListeners) {
                    l.onFailure();
                }
            }
        });
    }

    /**
     * notifyOnly is true when it comes from fillNameAndAdd (bind codes 406/514) and false after
     * full registration in registerDevice or saveDeviceSn.
     */
    public void notifyDeviceAdded(final DeviceBase device, final boolean notifyOnly, final ApiResponse<UserAccount> response) {
        resetRetryCount();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceAddListener l : deviceListeners) {
                    l.onDeviceReady(device, notifyOnly, response);
                }
            }
        });
    }


    /**
     * Used for bind codes 406 and 514: the device gets no channels and is not added to
     * DeviceCenter; only a missing name is filled from the product name before reporting.
     */
    private void fillNameAndAdd(DeviceBase device, ApiResponse<UserAccount> response) {

        if (TextUtils.isEmpty(device.name)) {
            device.name = ProductManager.Companion.getInstance().getProductName(device.productId);
        }
        notifyDeviceAdded(device, true, response);

    }


    /**
     * 发送蓝牙扫描指令
     */
    public void startDeviceDiscovery() {
        FindNewReqPayload payload = new FindNewReqPayload();
        payload.pid = 0;

        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withAdapterType(AdapterType.Bluetooth);
        builder.withPayload(payload);
        builder.withOptionSeq(4);
        builder.withUri(CoapPath.V4_DEV_OPS_DIS.getPath());
        builder.withCode(Command.Code.POST);
        // Sticky command with a delay of 5 * 60 * 1000 = 300,000 ms, i.e. five minutes; the wifi
        // write command below sets neither.
        builder.withSticky(true);
        builder.withType(Command.Type.NON);
        builder.withDelay(5 * 60 * 1000L);
        Command command = builder.build();

        BluetoothTransferControl.getInstance().registerCommand(command);

        // Only a successful reply with a payload that parses into a non-null FindDeviceRes
        // continues; a null reply, an unsuccessful one, a missing payload or a failed parse all
        // end in notifyFailure.
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("AddBlueLockHelp", "startDeviceFinding:reply=" + reply);

                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    // The payload is serialised back to JSON and parsed into FindDeviceRes; the
                    // fromJson result is cast.
                    FindDeviceRes dataStructure = (FindDeviceRes) new FindDeviceRes().fromJson(reply.payload.toJsonString());
                    if (dataStructure != null) {
                        handleCloudDeviceInfo(dataStructure);
                        return;
                    }
                }
                notifyFailure();
            }
        });
        CommandQueue.getInstance().send(command);
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * 写入WIFI配置给设备
     */
    public void writeWifiInfo(String wifiSSID, String wifiPwd) {
        WifiConfigPayload payload = new WifiConfigPayload();
        payload.ssid = wifiSSID;
        payload.pwd = wifiPwd;

        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withAdapterType(AdapterType.Bluetooth);
        builder.withPayload(payload);
        builder.withOptionSeq(4);
        builder.withUri(CoapPath.V4_DEV_OPS_WFC.getPath());
        builder.withCode(Command.Code.POST);
        // Confirmable (CON) type, unlike the non-confirmable discovery command.
        builder.withType(Command.Type.CON);
        Command command = builder.build();

        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("AddBlueLockHelp", "writeWifiInfo onReply: reply=" + reply);
                // Success maps to onWifiSuccess and anything else to onWifiFailure; both are
                // posted to the main thread.
                if (reply.isSuccess()) {
                    notifyWifiSuccess();
                } else {
                    notifyWifiFailure();
                }
            }
        });

        CommandQueue.getInstance().send(command);
    }


    /**
     * 查找设备对应的产品信息，本地没有时从服务器请求
     *
     * @param dataStructure 设备信息
     */
    private void handleCloudDeviceInfo(final FindDeviceRes dataStructure) {
        // Cache hit: categoryId is set and the device is built at once. Miss: the cloud request's
        // code and list are only logged, and success is judged by whether the cache now finds the
        // pid.
        ProductInfo info = ProductManager.Companion.getInstance().getProductInfo(dataStructure.pid);
        if (info != null) {
            dataStructure.categoryId = info.getCategory_id();
            buildDevice(dataStructure, info);
        } else {
            SpLogger.logDebug("AddBlueLockHelp", "ProductInfo is null request from Cloud productId=" + dataStructure.pid);
            // Requests a single product id, wrapped in a one-element list.
            ProductManager.Companion.getInstance().reqProductInfoByProductIds(Arrays.asList(new Integer[]{Integer.valueOf(dataStructure.pid)}),
                    new ResultCallback<List<ProductInfo>>() {
                        @Override
                        public void onResultCallback(int code, List<ProductInfo> list) {
                            SpLogger.logDebug("AddBlueLockHelp", "request ProductInfo Success :" + list);
                            ProductInfo productInfo = ProductManager.Companion.getInstance().getProductInfo(dataStructure.pid);
                            if (productInfo != null) {
                                buildDevice(dataStructure, productInfo);
                            } else {
                                notifyFailure();
                            }
                        }
                    });
        }
    }

    /**
     * 接收到设备信息进行设备构建，转为本地设备
     *
     * @param dataStructure 设备信息
     * @param info          服务器对应的设备类型对象
     */
    private void buildDevice(final FindDeviceRes dataStructure, ProductInfo info) {
        // categoryId is set here as well, so the cloud-callback path, which skips the assignment
        // in handleCloudDeviceInfo, also carries it.
        dataStructure.categoryId = info.getCategory_id();
        final DeviceBase device = dataStructure.toDevice();
        // If toDevice gives null the method returns without notifying any listener.
        if (device == null) {
            return;
        }

        LocalWifiAdapter localAapter = device.getLocalChannel();

        // The local channel takes the gateway of the phone's current network and is marked
        // Connected before device.config() runs.
        localAapter.gateway = NetworkUtils.getGateway(App.getInstance().getApplication());

        localAapter.setConnectState(DeviceConnectState.Connected);

        device.config();

        // When DeviceCenter.deleteDevice returns true the flow stops here: no bind request and no
        // listener call.
        if (DeviceCenter.getInstance().deleteDevice(device)) {
            SpLogger.logDebug("AddBlueLockHelp", "handlerDeviceByPayload: device exist current family");
            return;
        }

        bindDevice(device);


    }

    private void bindDevice(final DeviceBase device) {
        // Family id is read at bind time; on a 200 reply it is added to the device as a string
        // tag.
        final int familyId = FamilyStorage.getFamilyId();

        CoreDeviceHelper.getCoreDevice().bindDevice(device.id, familyId, new ResultCallback<ApiResponse<UserAccount>>() {
            @Override
            public void onResultCallback(int code, ApiResponse<UserAccount> response) {
                SpLogger.logDebug("AddBlueLockHelp", "bind dev status:" + code + ",result:" + response);
                if (response != null) {
                    // Code handling: 200 registers the device, 406 and 514 report it as
                    // notify-only, 404 counts toward the retry limit, and any other code fails. A
                    // null response fails regardless of the code.
                    switch (code) {
                        case 200:
                            device.addTag("" + familyId);
                            registerDevice(device, response);
                            break;
                        case 406:
                        case 514:
                            fillNameAndAdd(device, response);
                            break;
                        case 404:   // 设备不存在
                            // Trace: 404 replies with retryCount 0, 1 and 2 only raise it to 1, 2
                            // and 3; the fourth 404 without a reset shows the toast and fails.
                            if (retryCount >= 3) {
                                ToastUtil.showShort(App.getInstance().getAppContext(), "设备不存在");
                                notifyFailure();
                            } else {
                                retryCount++;
                            }
                            break;
                        default:
                            notifyFailure();
                            break;
                    }
                } else {
                    notifyFailure();
                }
            }
        });
    }

    private void registerDevice(final DeviceBase device, final ApiResponse<UserAccount> response) {
        // The Bluetooth channel starts Connected and the remote one Disconnected. For a DoorLock
        // whose isOnlyBluetooth is true, the remote channel is set to Sleep instead.
        DeviceAdapter localAdapter = new BluetoothDeviceAdapter(device);
        localAdapter.setConnectState(DeviceConnectState.Connected);
        device.addChannel(localAdapter);

        DeviceAdapter remoteAdapter = new RemoteAdapter(device);
        remoteAdapter.setConnectState(DeviceConnectState.Disconnected);
        if (device.category == CategoryType.DoorLock) {
            // The cast only happens after the category check confirms a door lock.
            DoorLock lock = (DoorLock) device;
            if (lock.isOnlyBluetooth()) {
                remoteAdapter.setConnectState(DeviceConnectState.Sleep);
            }
        }
        device.addChannel(remoteAdapter);

        device.setCenterBox(null);
        DeviceCenter.getInstance().addDevice(device);
        // Runs on the main thread. It records usage frequency and overwrites the name with the
        // product name. It then settles the serial number before reporting with notifyOnly false.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrequencySortCache.getInstance().recordFrequency(device.id);

                device.name = ProductManager.Companion.getInstance().getProductName(device.productId);
                // A dev_sn from the server is used directly. Without it, a non-empty scanned SN
                // goes through saveDeviceSn, which does the reporting itself. With neither, the
                // device is reported with devSn unchanged.
                if (response.result == null || TextUtils.isEmpty(response.result.dev_sn)) {
                    if (!TextUtils.isEmpty(BluetoothManager.getInstance().getScannedSn())) {
                        saveDeviceSn(BluetoothManager.getInstance().getScannedSn(), device, response);
                        return;
                    }
                } else {
                    device.devSn = response.result.dev_sn;
                }
                notifyDeviceAdded(device, false, response);
            }
        });
    }

    /**
     * 保存SN
     */
    private void saveDeviceSn(String sn, final DeviceBase device, final ApiResponse<UserAccount> response) {
        final String snCode = sn;
        // devSn is set only when the check returns code 200; the Boolean result is not examined,
        // and listeners are notified in every case.
        CoreDeviceHelper.getCoreDevice().checkDeviceBinding(device.id, snCode, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean result) {
                if (i == 200) {
                    device.devSn = snCode;
                }
                notifyDeviceAdded(device, false, response);
            }
        });
    }


    public void addWifiListener(WifiConfigListener l) {
        if (!wifiListeners.contains(l)) {
            wifiListeners.add(l);
        }
    }

    public void removeWifiListener(WifiConfigListener l) {
        wifiListeners.remove(l);
    }

    public void addDeviceListener(DeviceAddListener l) {
        if (!deviceListeners.contains(l)) {
            deviceListeners.add(l);
        }
    }

    public void removeDeviceListener(DeviceAddListener l) {
        deviceListeners.remove(l);
    }

    public interface WifiConfigListener {
        void onWifiSuccess();

        void onWifiFailure();
    }

    public interface DeviceAddListener {
        void onDeviceReady(DeviceBase device, boolean notifyOnly, ApiResponse<UserAccount> response);

        void onFailure();
    }

    /**
     * Lets a host hand an AddBlueLockHelper instance to the code that needs it.
     */
    public interface HelperProvider {
        AddBlueLockHelper getHelper();
    }

}
