/*
 * Joins a device store with a CoAP-side monitor in one process-wide object: queries and edits go
 * to the store, and changes that affect watching (add, remove, list update, adapter change) are
 * also passed to the monitor. start() has to run before events flow. It empties the store,
 * registers this object as the GPB client's message listener, and points CoapManager's event,
 * notify and status listeners at the monitor, which calls back into this object. Those callbacks
 * fan out to five weakly held listener lists, mostly delivered on the main thread through one
 * Handler. GPB login and connection events switch the monitor's remote channel on or off.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.communication.gpb.util.StatusNames;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.CoapListener;
import com.cydalin.spotmau.coredev.coap.callback.OnEventListener;
import com.cydalin.spotmau.coredev.coap.callback.OnNotifyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnStatusListener;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMarker;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost.AttributeListener;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost.ConnectStateListener;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost.NamedAttributeListener;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost.PacketListener;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost.PacketTargetListener;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Tracked;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceAdapter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.LocalWifiAdapter;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.main.BaseManager;
import app.service.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton hub that joins the device store with the CoAP monitor. Monitor callbacks fan out to
 * the listener lists below, which are filled by the add/remove methods at the end.
 */
public class DeviceCenter extends BaseManager
        implements DeviceMarker, IDeviceSourceOperation, Tracked,
        MonitorHost.MonitorCallbacks, IGpbClient.ErrorListener, IGpbClient.MessageListener {
    /**
     * Holds the device list and its own listener lists; the store-listener add and remove methods
     * below only forward to it.
     */
    private DeviceDataSource deviceStore;
    /**
     * Receives CoAP events once start() wires it to CoapManager, reports back through the
     * MonitorCallbacks methods here, and is handed out unchanged by the getCoap... accessors.
     */
    private DeviceMonitor coapBridge;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the main thread whatever
     * thread the monitor callback came from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only logged and replaced in start(), keeping the previous start's value for the log line.
     */
    private long lastTimeStamp;

    /**
     * Each list holds WeakReferences, so a listener kept alive by nothing else can be collected;
     * dispatch skips entries whose get() is null, and nothing in this class prunes those cleared
     * entries except the remove methods. The capacity 4 is only a starting size.
     */
    private ArrayList<WeakReference<ConnectStateListener>> connectionListeners = new ArrayList<>(4);
    private ArrayList<WeakReference<NamedAttributeListener>> realtimeStateListeners = new ArrayList<>(4);
    private ArrayList<WeakReference<PacketListener>> deviceEventListeners = new ArrayList<>(4);
    private ArrayList<WeakReference<PacketTargetListener>> deviceMsgListeners = new ArrayList<>(4);
    private ArrayList<WeakReference<AttributeListener>> deviceListListeners = new ArrayList<>(4);

    /**
     * Class initialization creates the instance exactly once, the first time getInstance() touches
     * the holder, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final DeviceCenter instance = new DeviceCenter();
    }

    public static DeviceCenter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Store and monitor are created once here and reused across every start() and reset() cycle.
     */
    private DeviceCenter() {
        deviceStore = new DeviceDataSource();
        coapBridge = new DeviceMonitor();
    }

    /**
     * A null Bundle returns before anything is cleared or wired; a Bundle without "time_stamp"
     * yields 0 through Bundle.getLong's default.
     */
    public void start(Bundle args) {
        if (args == null) {
            return;
        }
        final long timeStamp = args.getLong("time_stamp");

        SpLogger.logInfo("DevCenter", "start --"+lastTimeStamp+":" + timeStamp);
        lastTimeStamp = timeStamp;

        // Emptying the store and the source nodes before any listener is set means events from the
        // new session meet an empty device set.
        deviceStore.clearDevices();
        IGpbClient remoteDeviceClient = ServiceLocator.getGpbClient();
        // The cast selects the MessageListener side; this class also implements ErrorListener, but
        // only the message listener is registered here.
        remoteDeviceClient.setMessageListener((IGpbClient.MessageListener) this);
        DeviceSourceNode.clearAll();
        CoapManager coapManager = CoapManager.getInstance();
        coapManager.start();
        coapManager.setEventListener((OnEventListener) coapBridge);
        coapManager.setNotifyListener((OnNotifyListener) coapBridge);
        coapManager.setStatusListener((OnStatusListener) coapBridge);
        // The monitor gets its callback target before its own start(), so callbacks it produces
        // while starting already have a receiver.
        coapBridge.setListener(this);
        coapBridge.start();
    }

    public void stopCoap() {
        coapBridge.refreshNow();
    }

    public void clearDevices() {
        deviceStore.reset();
    }

    /**
     * The store's return value is compared by identity with the argument; only when the store
     * hands back this very object does the monitor begin watching it. Adding a second, different
     * instance for a device already held returns the held one and leaves the monitor as it was.
     */
    public DeviceBase addDevice(DeviceBase device) {
        final DeviceBase old = deviceStore.addDevice(device);
        if (device == old) {
            coapBridge.addMonitor(old);
        }
        return old;
    }

    public void updateDevices(List<DeviceBase> deviceList) {
        deviceStore.updateDevices(deviceList);
        // The monitor receives the whole store list after the merge, not only the list passed in,
        // so devices already present are offered again too.
        coapBridge.addMonitorables(deviceStore.getDevices());
    }

    public boolean deleteDevice(DeviceBase device) {
        return deviceStore.containsDevice(device);
    }

    public DeviceBase getDevice(String devId) {
        return deviceStore.getDevice(devId);
    }

    public int getDeviceCount(String zigbeeMac) {
        return deviceStore.indexOfId(zigbeeMac);
    }

    public List<DeviceBase> getAllDevices() {
        return deviceStore.getDevices();
    }

    public List<DeviceBase> getDevicesByClass(Class<? extends DeviceBase> deviceClass) {
        return deviceStore.getDevicesByClass(deviceClass);
    }

    public List<DeviceBase> getDevicesByCategory(CategoryType deviceCategory) {
        return deviceStore.getDevicesByCategory(deviceCategory);
    }

    public List<DeviceBase> getDevicesByStatus(int status) {
        return deviceStore.getDevicesByProductId(status);
    }

    public void removeDevice(String devId) {
        // Store first, then the monitor entry with the same id.
        deviceStore.removeDevice(devId);
        coapBridge.removeMonitor(devId);
    }

    public void setName(DeviceBase device, String name) {
        deviceStore.updateName(device, name);
    }

    public void setNickname(DeviceBase device, String nickname) {
        deviceStore.updateNickName(device, nickname);
    }

    public List<DeviceBase> getSubDevices(DeviceBase parent) {
        return deviceStore.getSubDevices(parent);
    }

    public boolean isDeviceAvailable(DeviceBase device) {
        return deviceStore.isRealDevice(device);
    }

    public void addDeviceAddListener(DeviceAddedListener listener) {
        deviceStore.addDeviceUpdateListener(listener);
    }

    public void addListChangeListener(ListChangeListener listener) {
        deviceStore.addListChangeListener(listener);
    }

    public void addOperationListener(DeviceRemovedListener listener) {
        deviceStore.addDeviceRemoveListener(listener);
    }

    public void addDeviceStateListener(DeviceStateListener listener) {
        deviceStore.addDeviceAddListener(listener);
    }

    public void removeDeviceAddListener(DeviceAddedListener listener) {
        deviceStore.removeDeviceUpdateListener(listener);
    }

    public void removeListChangeListener(ListChangeListener listener) {
        deviceStore.removeListChangeListener(listener);
    }

    public void removeOperationListener(DeviceRemovedListener listener) {
        deviceStore.removeDeviceRemoveListener(listener);
    }

    public void removeDeviceStateListener(DeviceStateListener listener) {
        deviceStore.removeDeviceAddListener(listener);
    }

    /**
     * An unknown id gives Disconnected; otherwise the result is the state of the Remote adapter
     * only, and local channels are not consulted.
     */
    public DeviceConnectState getDeviceConnectState(String devId) {
        DeviceBase device = getDevice(devId);
        if (device == null)
            return DeviceConnectState.Disconnected;
        return device.getDeviceConnectState(AdapterType.Remote);
    }

    public DeviceConnectState getConnectState(DeviceBase device) {
        // Null and PlaceholderDevice give Disconnected without a lookup; any other device is
        // looked up again by id, so an object absent from the store also ends as Disconnected.
        if (device != null && !(device instanceof PlaceholderDevice)) {
            return getDeviceConnectState(device.id);
        }
        return DeviceConnectState.Disconnected;
    }

    /**
     * These four getters return the same monitor object, typed as whichever interface the caller
     * needs.
     */
    public OnNotifyListener getCoapNotifyListener() {
        return coapBridge;
    }

    public OnEventListener getCoapListener() {
        return coapBridge;
    }

    public OnStatusListener getCoapStateListener() {
        return coapBridge;
    }

    public OnReplyListener getCoapDataListener() {
        return coapBridge;
    }

    public String getDeviceInfo(String deviceId) {
        return coapBridge.getMonitorState(deviceId);
    }

    public CoapListener.ResultHandler getCoapCommander() {
        return coapBridge;
    }

    public void requestDeviceInfo(String deviceId) {
        coapBridge.onRemoveNotice(deviceId);
    }

    public void stopRequest(String deviceId) {
        coapBridge.onAddNotice(deviceId);
    }

    /**
     * Ignores an unknown id or a null adapter. With no channel of that adapter type, a copy bound
     * to the device is added; with one, the existing channel takes the new state. A
     * LocalWifiAdapter channel is then detached from its former gateway node and forced to
     * Disconnected, and finally the monitor is told the type changed.
     */
    public void onAdapterChanged(String deviceId, DeviceAdapter adapter) {
        DeviceCenter center = DeviceCenter.getInstance();
        DeviceBase device = center.getDevice(deviceId);
        if (device == null || adapter == null) return;

        DeviceAdapter oldAdapter = device.getChannel(adapter.getAdapterType());
        // Stays null for a newly added channel and for non-wifi channels, so the gateway node is
        // touched only when an existing wifi channel is updated.
        String oldGateWay = null;
        if (oldAdapter == null) {
            oldAdapter = adapter.copyFor(device);
            device.addChannel(oldAdapter);
        } else {
            if (oldAdapter instanceof LocalWifiAdapter) {
                LocalWifiAdapter wifiOld = (LocalWifiAdapter) oldAdapter;
                // Read before copyStateFrom so the gateway from before this update is the one used
                // below.
                oldGateWay = wifiOld.gateway;
            }

            oldAdapter.copyStateFrom(adapter);
        }

        // Applies to new and existing wifi channels alike: after copying, the connect state is
        // always set to Disconnected.
        if (oldAdapter instanceof LocalWifiAdapter) {
            // detach the device from its previous gateway node
            if (oldGateWay != null) {
                DeviceSourceNode info = DeviceSourceNode.getOrCreate(oldGateWay);
                info.removeHandler(deviceId);
            }
            oldAdapter.setConnectState(DeviceConnectState.Disconnected);
        }

        coapBridge.onAdapterTypeChanged(device, adapter.getAdapterType());
    }

    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor getDeviceRequest(String deviceId, String type) {
        return coapBridge.applyQueryResult(deviceId, type);
    }

    @Override
    public void onPacket(CoapMessage packet) {
        // The list is read on the calling thread; each live listener gets its own posted Runnable,
        // so listeners run later, in list order, after this method has returned.
        for (int i = 0; i < deviceEventListeners.size(); i++) {
            final PacketListener listener = deviceEventListeners.get(i).get();
            final CoapMessage message = packet;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPacket(message);
                    }
                });
            }
        }
    }

    @Override
    public void onTargetPacket(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor host, CoapMessage packet) {
        // Same delivery as onPacket: one posted Runnable per live listener, carrying the host and
        // packet captured now.
        for (int i = 0; i < deviceMsgListeners.size(); i++) {
            final PacketTargetListener listener = deviceMsgListeners.get(i).get();
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor run = host;
            final CoapMessage message = packet;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTargetPacket(run, message);
                    }
                });
            }
        }
    }

    @Override
    public void onConnectState(final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor host, final DeviceConnectState state, final String detail,
            final Querying.QueryResultType resultType) {
        // The firmware request sits inside each posted Runnable, so a Connected CentralBox is
        // asked once per live listener: with three listeners, three reqFirmwareVer calls; with
        // none, no call.
        for (int i = 0; i < connectionListeners.size(); i++) {
            final ConnectStateListener listener = connectionListeners.get(i).get();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a central box that just connected is asked for its firmware version
                        if (DeviceConnectState.Connected.equals(state)) {
                            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor handle = host;
                            if (handle != null) {
                                DeviceBase device = handle.device;
                                if (device != null && device.category.equals(CategoryType.CentralBox)) {
                                    host.device.reqFirmwareVer("firmware", null);
                                }
                            }
                        }
                        listener.onConnectState(host, state, detail, resultType);
                    }
                });
            }
        }
    }

    @Override
    public void onAttributesChanged(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor host, List<String> attrs) {
        // Posted per live listener like the packet callbacks, with the host and attribute list
        // captured at call time.
        for (int i = 0; i < deviceListListeners.size(); i++) {
            final AttributeListener listener = deviceListListeners.get(i).get();
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor run = host;
            final List<String> value = attrs;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAttributesChanged(run, value);
                    }
                });
            }
        }
    }

    @Override
    public void onNamedAttributes(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor host, String name, List<String> attrs) {
        // Unlike the other callbacks, listeners are called directly when this already runs on the
        // main thread, so they finish before this method returns; only from other threads is each
        // call posted.
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();

        for (int i = 0; i < realtimeStateListeners.size(); i++) {
            final NamedAttributeListener listener = realtimeStateListeners.get(i).get();
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor run = host;
            final String name_ = name;
            final List<String> value = attrs;
            if (listener != null) {
                if (mainThread) {
                    listener.onNamedAttributes(run, name_, value);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            listener.onNamedAttributes(run, name_, value);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onError(String targetId, int code) {
        // Maps 0 to Disconnected, 1 to Connected and 2 to Sleep; onError("x", 2) marks device x as
        // Sleep in the store. Any other code is logged as a warning and the store is left
        // unchanged.
        DeviceConnectState state = null;
        switch (code) {
            case 0:
                state = DeviceConnectState.Disconnected;
                break;
            case 1:
                state = DeviceConnectState.Connected;
                break;
            case 2:
                state = DeviceConnectState.Sleep;
                break;
            default:
                SpLogger.logWarn("DevCenter", "msg #device#" + targetId + ", online:" + code);
                return;
        }
        SpLogger.logInfo("DevCenter", "msg #device#" + targetId + ", online:" + state);
        deviceStore.updateOnlineState(targetId, state);
    }

    /**
     * Tears down in order: source nodes, monitors, store, then the CoAP manager is released.
     * start() starts it again.
     */
    public void reset() {
        // Unlike start(), this leaves the five listener lists and the GPB message listener
        // registration in place.
        DeviceSourceNode.clearAll();
        coapBridge.clearMonitors();
        deviceStore.clearDevices();
        CoapManager.getInstance().reset();
    }

    @Override
    public void onMessage(StatusEvent event) {
        // A null event is dropped before logging.
        if (event == null)
            return;

        SpLogger.logDebug("DevCenter", "Gpb event-" + StatusNames.getTypeName(event.getType())+ "-" + StatusNames.getStatusName(event.getStatus()));
        switch (event.getType()) {
            case StatusEvent.TYPE_LOGIN:
                // reload the online states from the cloud, then mark the remote channel usable
                if (event.getStatus() == 1220) {
                    // Only a login event with status 1220 reloads the list; when the loader
                    // returns 200 with a non-null list, the store updates each device's remote
                    // connect state from it.
                    CoreFactory.createDeviceListLoader().loadDeviceList(new ResultCallback<List<DeviceBase>>() {
                        @Override
                        public void onResultCallback(int retcode, List<DeviceBase> deviceList) {
                            SpLogger.logInfo("DevCenter", "requestOnlineDeviceList status:" + retcode + "data:" + deviceList);
                            if (200 == retcode && deviceList != null) {
                                SpLogger.logInfo("DevCenter", "requestOnlineDeviceList success !");
                                deviceStore.updateRemoteConnectStates(deviceList);
                            }
                            // Runs outside the success check, so the remote channel is switched on
                            // even when the load fails or returns no list.
                            coapBridge.onRemoteChannelChanged(true);
                        }
                    });
                }
                break;
            case StatusEvent.TYPE_CONNECTION:
                // Only status 1215 on a connection event switches the remote channel off; other
                // statuses and event types are ignored.
                if (event.getStatus() == 1215) {
                    coapBridge.onRemoteChannelChanged(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * A null listener is ignored; the listener is searched for in the weak list and added only
     * when not found, so registering it twice keeps a single entry.
     */
    public void addOnConnectionChangeListener(ConnectStateListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "add on connection change listener:" + Thread.currentThread().getName());
        final int i = ListUtils.indexOf(connectionListeners, listener);
        if (i<0)
            connectionListeners.add(new WeakReference<ConnectStateListener>(listener));
    }

    public void removeOnConnectionChangeListener(ConnectStateListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "remove on connection change listener:" + Thread.currentThread().getName());
        // Only the first match found by indexOf is removed, and the bounds check keeps remove(i)
        // inside the list.
        int i = ListUtils.indexOf(connectionListeners, listener);
        if (i<0 || i>= connectionListeners.size()) return;
        connectionListeners.remove(i);
    }

    /**
     * Same add rule as the connection list: null ignored, duplicates skipped.
     */
    public void addOnRealtimeStateListener(NamedAttributeListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "add on realtime state listener:" + Thread.currentThread().getName());
        final int i = ListUtils.indexOf(realtimeStateListeners, listener);
        if (i<0)
            realtimeStateListeners.add(new WeakReference<NamedAttributeListener>(listener));
    }

    /**
     * Same remove rule: first match only, bounds checked.
     */
    public void removeOnRealtimeStateListener(NamedAttributeListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "remove on realtime state listener:" + Thread.currentThread().getName());
        int i = ListUtils.indexOf(realtimeStateListeners, listener);
        if (i<0 || i>= realtimeStateListeners.size()) return;
        realtimeStateListeners.remove(i);
    }

    /**
     * Entries here feed onPacket.
     */
    public void addOnDeviceEventListener(PacketListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "add on device event listener:" + Thread.currentThread().getName());
        final int i = ListUtils.indexOf(deviceEventListeners, listener);
        if (i<0)
            deviceEventListeners.add(new WeakReference<PacketListener>(listener));
    }

    /**
     * Stops onPacket delivery to this listener; Runnables already posted still run.
     */
    public void removeOnDeviceEventListener(PacketListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "remove on device event listener:" + Thread.currentThread().getName());
        int i = ListUtils.indexOf(deviceEventListeners, listener);
        if (i<0 || i>= deviceEventListeners.size()) return;
        deviceEventListeners.remove(i);
    }

    /**
     * Entries here feed onTargetPacket.
     */
    public void addOnDeviceMsgListener(PacketTargetListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "add on device msg listener:" + Thread.currentThread().getName());
        final int i = ListUtils.indexOf(deviceMsgListeners, listener);
        if (i<0)
            deviceMsgListeners.add(new WeakReference<PacketTargetListener>(listener));
    }

    /**
     * Stops onTargetPacket delivery to this listener; Runnables already posted still run.
     */
    public void removeOnDeviceMsgListener(PacketTargetListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "remove on device msg listener:" + Thread.currentThread().getName());
        int i = ListUtils.indexOf(deviceMsgListeners, listener);
        if (i<0 || i>= deviceMsgListeners.size()) return;
        deviceMsgListeners.remove(i);
    }

    /**
     * This overload fills the AttributeListener list used by onAttributesChanged; the
     * ListChangeListener overload goes to the store instead.
     */
    public void addOnDeviceListListener(AttributeListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "add on device msg listener:" + Thread.currentThread().getName());
        final int i = ListUtils.indexOf(deviceListListeners, listener);
        if (i<0)
            deviceListListeners.add(new WeakReference<AttributeListener>(listener));
    }

    /**
     * Screens that follow the device list itself (added, removed, replaced, moved) register here;
     * the store keeps them and tells them of each change.
     */
    public void addOnDeviceListListener(ListChangeListener listener) {
        addListChangeListener(listener);
    }

    /**
     * Forwards to the store, matching the ListChangeListener add overload.
     */
    public void removeOnDeviceListListener(ListChangeListener listener) {
        removeListChangeListener(listener);
    }

    /**
     * Removes from the AttributeListener list kept here, with the same first-match and bounds
     * rules as the other remove methods.
     */
    public void removeOnDeviceListListener(AttributeListener listener) {
        if (listener == null) return;
        SpLogger.logDebug("DevCenter", "remove on device msg listener:" + Thread.currentThread().getName());
        int i = ListUtils.indexOf(deviceListListeners, listener);
        if (i<0 || i>= deviceListListeners.size()) return;
        deviceListListeners.remove(i);
    }
}
