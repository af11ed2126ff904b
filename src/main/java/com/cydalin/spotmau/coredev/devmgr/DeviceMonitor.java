/*
 * Keeps a lock-guarded list of per-device monitors and drives their polling, heartbeats and
 * subscription checks from one background handler thread. Devices come in through
 * addMonitor/addMonitorables and are wrapped as center, standalone or sub-device monitors, with
 * sub-devices kept inside their center rather than in the top-level list. Connection-state,
 * heartbeat, query and subscription callbacks look up the matching monitor, adjust its frequency,
 * enabled flag or local state, and restart the matching timer or the refresh task. Status payloads
 * are merged into each monitor's jsState and forwarded to the single MonitorCallbacks listener.
 * start() must run before anything posts to the handler or kicks a timer, because the handler and
 * the three timers are created there.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.coap.v4.payload.AttrV4;
import com.cydalin.spotmau.coredev.devmgr.interfaces.HeartbeatMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorGroup;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.hal.DeviceAdapter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.LocalWifiAdapter;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResponse;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppStateCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public final class DeviceMonitor extends AppStateCallback implements MonitorHost,
        MonitorGroup.MonitorGroupListener, DeviceAdapter.ConnectListener {
    /**
     * Shared across instances and only incremented in startWorker, so each worker thread gets a
     * distinct name: the first is "MonitorCt0", the next "MonitorCt1".
     */
    private static int threadCount;
    /**
     * Guards the monitors list and the monitor state changes made from callbacks. Runnables on the
     * handler thread take it too, and nested calls such as findMonitor re-enter it, which Java
     * monitors allow.
     */
    private final Object lock = new Object();
    /**
     * Top-level monitors only. A sub-device monitor lives in its MonitorCenter's subDevices, so
     * lookups that must reach it go through findMonitor with searchSub set to true.
     */
    private ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> monitors = new ArrayList<>();
    /**
     * Receives every outgoing event. Each notify helper returns silently while it is null.
     */
    public MonitorHost.MonitorCallbacks listener;
    /**
     * Set in discoverDevices and cleared from the finder's callbacks, which may run on another
     * thread. It is volatile so the guard at the top of discoverDevices sees the cleared value.
     */
    volatile boolean discovering;
    /**
     * Stays null until startWorker runs. Many paths test it and skip posting when it is still
     * null.
     */
    private Handler handler;
    /**
     * The three timers are picked by timerFor. Silence maps to no timer, and any other frequency
     * falls back to mediumTimer.
     */
    private PeriodicTask mediumTimer;
    private PeriodicTask xLowTimer;
    private PeriodicTask lowTimer;
    /**
     * One shared instance, because handler.removeCallbacks matches by identity. A fresh Runnable
     * could not be cancelled before it is rescheduled.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            pollDueMonitors();
            SpLogger.logVerbose("MonitorCt", "---task running q---------");
        }
    };

    /**
     * Returns a shallow copy taken under the lock. Callers can then iterate and call into monitors
     * without holding the lock, and without a ConcurrentModificationException if the list changes
     * meanwhile. The monitor objects themselves are shared with the live list.
     */
    private List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> snapshotMonitors() {
        synchronized (lock) {
            return (List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor>) monitors
                    .clone();
        }
    }

    /**
     * The Medium timer carries both the subscription and the heartbeat callbacks, XLow carries
     * heartbeats only and Low carries subscription checks only. Each timer is reset before its
     * callbacks are attached.
     */
    private void resetTimers() {
        mediumTimer.reset();
        mediumTimer.addCallback(subscribeCallback);
        mediumTimer.addCallback(heartbeatCallback);

        xLowTimer.reset();
        xLowTimer.addCallback(heartbeatCallback);

        lowTimer.reset();
        lowTimer.addCallback(subscribeCallback);
    }

    private void startWorker() {
        // Makes the call idempotent. Repeated start() calls reuse the first thread and timers
        // instead of creating more.
        if (handler != null) return;
        HandlerThread thread = new HandlerThread("MonitorCt" + (threadCount++));
        thread.start();
        handler = new Handler(thread.getLooper());
        mediumTimer = new PeriodicTask(Frequency.Medium, handler);
        xLowTimer = new PeriodicTask(Frequency.XLow, handler);
        lowTimer = new PeriodicTask(Frequency.Low, handler);

        // The periodic dump is armed only if the tag is enabled when the worker starts. The
        // Runnable reposts itself through this, so it repeats every 30 s for as long as the looper
        // runs.
        if (SpLogger.logConfig().isTagEnabled("MonitorCt")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logMonitors();
                    handler.postDelayed(this, 30 * 1000);
                }
            }, 30 * 1000);
        }
    }

    /**
     * Iterates the live list, so it must hold the lock for the whole loop.
     */
    private void logMonitors() {
        synchronized (lock) {
            SpLogger.logIfTagEnabled("MonitorCt", ">>>>>>>>>>>>>>>>>>>>>>>>>>> Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : monitors) {
                SpLogger.logIfTagEnabled("MonitorCt", "target=" + m + ", sub=" + m.describeState());
            }
            SpLogger.logIfTagEnabled("MonitorCt", ">>>>>>>>>>>>>>>>>>>>>>>>>>>> End >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Only monitors reporting isReadyToSend are queried. Their answers come back through
     * onListQueried or onQueryFailed, and both repost refreshTask after the High delay, which
     * keeps this polling loop going.
     */
    private void pollDueMonitors() {
        for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : snapshotMonitors()) {
            if (m.isReadyToSend()) m.query();
        }
    }

    /**
     * Clears the list, so monitors added before start() are dropped. It then attaches the timer
     * callbacks and registers for app foreground callbacks.
     */
    public void start() {
        startWorker();
        synchronized (lock) {
            monitors.clear();
            resetTimers();
            ActivityTracker.getInstance().addListener(this);
        }
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
        SpLogger.logDebug("MonitorCt", "on app foreground");
        // The list is copied under the lock, and the availability checks then run later on the
        // handler thread without holding it.
        final ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> snapshot = new ArrayList<>();
        synchronized (lock) {
            snapshot.addAll(monitors);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpLogger.logDebug("MonitorCt", "check subscribe==");
                for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : snapshot) {
                    m.isAvailable(AdapterType.Auto);
                }
            }
        });
    }

    /**
     * Callers must pass a non-null dev, because dev.id is read before any check. Only monitors
     * already known here react; getMonitor also finds sub-devices.
     */
    public void onRemoteStateChanged(final DeviceBase dev, DeviceConnectState oldState) {
        synchronized (lock) {
            SpLogger.logDebug("MonitorCt", "dev cloud con:" + dev + ", old:" + oldState);
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = getMonitor(dev.id);
            if (monitor == null) return;
            if (dev.isRemoteConnected()) {
                // On remote connect the monitor moves to Medium. The availability check goes to
                // the top-level monitor of the device's resolved center when there is one,
                // otherwise to this monitor; activateMonitor ignores a null lookup result.
                monitor.refreshAdapterType();
                monitor.setFrequency(Frequency.Medium);
                DeviceBase root = DevicesHelper.resolveCenter(dev);
                activateMonitor(root != null ? findMonitor(root.id, false) : monitor);

                // A remote connect also starts a local network discovery, which does nothing while
                // another discovery is still running.
                discoverDevices();
                if (handler != null) {
                    // Cancels any pending refresh before reposting it, so only one refresh is
                    // queued, to run after the High delay.
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, Frequency.High.getValue());
                }
            } else {
                // 设置本地失败，则远程也无法连接
                dev.setDeviceConnectState(AdapterType.LocalWifi, DeviceConnectState.Disconnected);
                // Losing the remote link silences the monitor, disables it and clears its check
                // time, so polling and subscription ticks pass it by until it is re-enabled.
                monitor.setFrequency(Frequency.Silence);
                monitor.setEnabled(false);
                monitor.clearCheckTime();
            }
            // The listener is told in both branches, with the remote adapter's state and the
            // monitor's current jsState.
            notifyStateChanged(monitor, dev.getDeviceConnectState(AdapterType.Remote),
                    monitor.jsState, monitor.getQueryResult());
        }
    }

    @Override
    public void onNotify(final CoapMessage msg) {
        // Messages without a payload are dropped before the lock is taken.
        if (msg == null || msg.payload == null) return;
        SpLogger.logDebug("MonitorCt", "notify state updated:" + msg);
        synchronized (lock) {
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = getMonitor(msg.devId);
            if (monitor == null) return;
            // For a CoAP v3 device that supports the device shadow, a device-state notify is not
            // applied here; other URIs from the same device still fall through.
            if (monitor.device.getCoapVer() == 3 &&
                    monitor.device.isSupportDevShadow() && msg.uri.equals(CoapPath.NOTIFY_DEV_STATE.getPath())) {
                //新版本设备，在子设备支持设备影子的条件下，不刷新notify过来的状态
                SpLogger.logDebug("MonitorCt", "Coap v3 no need query status!");
                return;
            }
            // The same JSON feeds both the jsState merge with its change notification and the
            // per-attribute update keyed by CoAP version.
            String json = msg.payload.toJsonString();
            dispatchAttrUpdate(json, monitor);
            updateAttributes(json, monitor);
        }
    }

    @Override
    public void onStatus(final CoapMessage msg) {
        if (msg == null) return;
        SpLogger.logDebug("MonitorCt", "notify msg-" + msg);
        synchronized (lock) {
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = getMonitor(msg.devId);
            if (monitor == null) return;
            // The status message goes to the listener unchanged, tagged with its monitor, and only
            // for known devices.
            notifyEventMessage(monitor, msg);
        }
    }

    @Override
    public void onActiveChanged(MonitorGroup group, boolean active) {
        // Each group member is matched to a top-level monitor, and only HeartbeatMonitor instances
        // are changed.
        if (group == null || group.getMonitors() == null) return;
        final List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> cms = group.getMonitors();
        synchronized (lock) {
            SpLogger.logInfo("MonitorCt", "condition changed " + active +
                    ",l:" + DeviceUtils.buildDeviceKey(cms));
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitorBase : cms) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor inCenter = findMonitor(monitorBase.getId(), false);
                if (inCenter != null && (inCenter instanceof HeartbeatMonitor)) {
                    HeartbeatMonitor monitor = (HeartbeatMonitor) inCenter;
                    // When setLocalEnabled returns false, nothing else happens for that monitor.
                    if (!monitor.setLocalEnabled(active)) continue;
                    // Devices with no LocalWifi channel keep their local state even when the flag
                    // changed.
                    if (!monitor.device.hasChannel(AdapterType.LocalWifi)) continue;
                    if (monitor.isLocalEnabled()) {
                        monitor.setLocalState(DeviceConnectState.Waiting);
                    } else {
                        monitor.setLocalState(DeviceConnectState.Disconnected);
                    }
                }
            }
        }
    }

    /**
     * The lookup covers the top-level list only, so a sub-device, or a missing monitor (null fails
     * instanceof), returns at once.
     */
    public void onLocalStateChanged(DeviceBase dev, DeviceConnectState oldState) {
        synchronized (lock) {
            SpLogger.logDebug("MonitorCt", "dev loc con:" + dev + ", old:" + oldState);
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitorBase = findMonitor(dev.id, false);
            if (!(monitorBase instanceof HeartbeatMonitor)) return;
            HeartbeatMonitor monitor = (HeartbeatMonitor) monitorBase;
            DeviceConnectState connectState = dev.getDeviceConnectState(AdapterType.LocalWifi);
            switch (connectState) {
                case Connected:
                    //设备已连接到局域网
                    monitor.resetErrors();
                    // The local availability check runs only when refreshAdapterType returns true.
                    if (monitor.refreshAdapterType()) {
                        monitor.isAvailable(AdapterType.LocalWifi);
                    }
                    break;
                case Waiting:
                    // 设备开始走局域网连接流程
                    monitor.refreshAdapterType();
                    monitor.resetErrors();
                    break;
                case Disconnected:
                    // 设备开始走远程流程
                    monitor.refreshAdapterType();
                    monitor.isAvailable(AdapterType.Remote);
                    break;
                default:
                    break;
            }
            // After any case, including states the switch ignores, the frequency is recomputed and
            // the timer for that frequency is started. Silence has no timer, so nothing is kicked.
            monitor.updateFrequency();
            kickTimer(monitor.getCurrentFrequency());
        }
    }

    /**
     * The id must be non-null, since id.equals is called on it. The list is scanned from the end:
     * a top-level match is removed through removeMonitorAt, otherwise each center is asked to drop
     * a matching sub-device.
     */
    public void removeMonitor(String id) {
        SpLogger.logDebug("MonitorCt", "remove monitor- " + id);
        final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor;
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor target = null;
            int count = monitors.size();
            for (int i = count - 1; i >= 0; i--) {
                target = monitors.get(i);
                if (id.equals(target.getId())) {
                    removeMonitorAt(i);
                    break;
                }
                if (target instanceof MonitorCenter) {
                    MonitorCenter center = (MonitorCenter) target;
                    target = center.removeSubDevice(id);
                    if (target != null) {
                        break;
                    }
                }
                // Reset so that a scan with no match leaves monitor null, which unbindLocalChannel
                // then ignores.
                target = null;
            }
            monitor = target;
        }
        // Unbinding from the gateway source happens after the lock is released.
        unbindLocalChannel(monitor);
    }

    public void refreshNow() {
        // Does nothing before start(), because the handler does not exist yet.
        if (handler != null) handler.post(refreshTask);
    }

    /**
     * Public lookups include sub-devices inside centers.
     */
    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor getMonitor(String devId) {
        return findMonitor(devId, true);
    }

    @Override
    public void onConnectStateChanged(DeviceBase dev, AdapterType adpType,
                                      DeviceConnectState oldState) {
        // Routes a connection change to the handler for its adapter. Adapter types other than the
        // three listed are ignored.
        switch (adpType) {
            case LocalWifi:
                onLocalStateChanged(dev, oldState);
                break;
            case Remote:
                onRemoteStateChanged(dev, oldState);
                break;
            case Bluetooth:
                onBluetoothStateChanged(dev, oldState);
                break;
            default:
                break;
        }
    }

    private void dispatchEvent(CoapMessage msg) {
        if (this.listener == null) return;
        this.listener.onPacket(msg);
    }

    /**
     * Callers hold the lock. The first pass walks each given center's sub-devices backwards, so
     * removing one does not skip the next. Any sub-device whose center box is no longer that
     * center is re-registered top-level as a StandaloneDeviceMonitor that keeps its jsState. The
     * second pass nests every top-level monitor whose center box is one of the given centers. Only
     * the first pass sets the return value.
     */
    private boolean moveMonitorsToCenters(List<MonitorCenter> centers) {
        boolean didMove = false;
        for (MonitorCenter c : centers) {
            int size = c.subDevices.size();
            for (int i = size - 1; i >= 0; i--) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor subDevice = c.subDevices.get(i);
                if (!c.device.equals(subDevice.device.getCenterBox())) {
                    //转移
                    c.removeSubDevice(subDevice.getId());
                    StandaloneDeviceMonitor nCandidate = new StandaloneDeviceMonitor(this, subDevice.device);
                    nCandidate.jsState = subDevice.jsState;
                    if (subDevice.device.isRemoteConnected()) {
                        nCandidate.setFrequency(Frequency.Medium);
                    }
                    registerMonitor(nCandidate);
                    SpLogger.logDebug("MonitorCt", "move monitor object=" + subDevice);
                    didMove = true;
                }
            }
        }
        // Removal is deferred to a second list because removing from monitors inside the for-each
        // would throw ConcurrentModificationException. Standalone monitors created in the first
        // pass are also checked here and can be nested under another given center.
        ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> toRemove = new ArrayList<>();
        for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : monitors) {
            if (m.device.getCenterBox() == null) continue;
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor center = DeviceUtils.findDeviceById(centers,
                    m.device.getCenterBox().id);
            if (center instanceof MonitorCenter) {
                toRemove.add(m);
                ((MonitorCenter) center).addSubDevice(m, null);
            }
        }
        for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : toRemove) {
            monitors.remove(m);
        }
        return didMove;
    }

    /**
     * Picks one of three cases: a center device gets a center monitor; a device without a center
     * box gets a standalone monitor; a device with a center box is attached under that center's
     * top-level MonitorCenter if one exists, else made standalone. Monitors created on the way are
     * appended to added.
     */
    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor resolveMonitor(DeviceBase dev,
                                                                 ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> added) {
        // 关联子设备与底板
        com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor candidate;
        synchronized (lock) {
            if (dev.isCenterDevice()) {
                candidate = createCenterMonitor(dev, added);
            } else if (dev.getCenterBox() == null) {
                candidate = createStandaloneMonitor(dev, added);
            } else {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor nCandidate = findMonitor(dev.getCenterBox().id, false);
                if (nCandidate instanceof MonitorCenter) {
                    candidate = attachSubMonitor((MonitorCenter) nCandidate, dev, added);
                } else {
                    candidate = createStandaloneMonitor(dev, added);
                }
            }
        }
        return candidate;
    }

    public List<MonitorCenter> getCenterMonitors() {
        synchronized (lock) {
            // Returns a fresh list, so callers may keep it after the lock is released. The
            // capacity of 3 is only the starting size.
            ArrayList<MonitorCenter> result = new ArrayList<>(3);
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : monitors) {
                if (m instanceof MonitorCenter) {
                    result.add((MonitorCenter) m);
                }
            }
            return result;
        }
    }

    @Override
    public void onListQueried(List<String> ids, List<String> objs, boolean isLocal) {
        // ids and objs are read as parallel lists by index, so objs needs at least as many entries
        // as ids.
        if (ids == null || objs == null) return;
        SpLogger.logVerbose("MonitorCt", "mc query res received(loc:" + isLocal + ")-" + ids.size() + ids);
        synchronized (lock) {
            for (int i = 0; i < ids.size(); i++) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor item = getMonitor(ids.get(i));
                // An unknown id stops the whole batch. Later entries are skipped and refreshTask
                // is not rescheduled from this call.
                if (item == null) {
                    SpLogger.logDebug("MonitorCt", "hb received now have not!");
                    return;
                }
                item.setEnabled(true);
                String res = objs.get(i);
                // Only keys that mergeStatus reports as changed are sent to the listener. An empty
                // list means no event.
                List<String> updated = item.mergeStatus(res);
                if (!updated.isEmpty()) {
                    notifyAttrChanged(item, item.jsState, updated);
                }
            }

            // queue the delayed next turn
            if (handler != null) {
                // Schedules the next polling round after the High delay, which keeps the refresh
                // loop running.
                handler.postDelayed(refreshTask, Frequency.High.getValue());
            }
        }
    }

    /**
     * Returns the merged JSON state of a top-level or sub-device monitor, or null for a null or
     * unknown id.
     */
    public String getMonitorState(String devId) {
        if (devId == null) return null;
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = getMonitor(devId);
            if (monitor == null) return null;
            return monitor.jsState;
        }
    }

    /**
     * An existing top-level monitor is returned without touching added, so callers can tell a new
     * monitor from a reused one.
     */
    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor createStandaloneMonitor(final DeviceBase dev,
                                                                   ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> added) {
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor candidate = findMonitor(dev.id, false);
            if (candidate != null) return candidate;
            StandaloneDeviceMonitor nCandidate = new StandaloneDeviceMonitor(this, dev);
            candidate = nCandidate;
            if (dev.isRemoteConnected()) {
                candidate.setFrequency(Frequency.Medium);
            }
            registerMonitor(nCandidate);
            // A new monitor is appended twice, so the caller's check created.size() >= 2 is true
            // exactly when this call created one.
            added.add(candidate);
            added.add(candidate);
            return candidate;
        }
    }

    /**
     * Null-safe and a no-op before start(). The availability check runs later on the handler
     * thread under the lock.
     */
    private void activateMonitor(final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        if (handler == null || monitor == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpLogger.logDebug("MonitorCt", "====send=sub=add==" + monitor);
                synchronized (lock) {
                    monitor.isAvailable(AdapterType.Auto);
                }
            }
        });
    }

    /**
     * A successful heartbeat marks only a top-level monitor's local link as connected; unknown ids
     * are logged and ignored.
     */
    @Override
    public void onHeartbeatSuccess(String id) {
        SpLogger.logVerbose("MonitorCt", "hb res#" + id + "-success");
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(id, false);
            if (monitor == null) {
                SpLogger.logDebug("MonitorCt", "hb received now have not!");
                return;
            }
            monitor.setLocalState(DeviceConnectState.Connected);
        }
    }

    @Override
    public void onReply(CoapMessage msg) {
        if (msg == null) return;
        SpLogger.logDebug("MonitorCt", "notify event-" + msg);
        // Replies are forwarded to the listener untouched, with no monitor lookup.
        dispatchEvent(msg);
    }

    @Override
    public void onEvent(CoapMessage msg) {
        if (msg == null) return;
        SpLogger.logDebug("MonitorCt", "notify online-" + msg);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = getMonitor(msg.devId);
            if (monitor == null) return;
            // Only events that arrived over the local Wi-Fi adapter trigger a beat on the handler
            // thread; others are ignored.
            switch (msg.fromAdapterType) {
                case LocalWifi:
                    resumeMonitor(monitor);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(DeviceBase dev, int type, String data) {

    }

    /**
     * The center is appended to added before the sub-device is attached, so in addMonitor
     * created.get(0) is the center, not the new sub-monitor. The new NullDeviceMonitor's device
     * reports its connection changes back to this class through connectListener. The result is
     * whatever addSubDevice returns.
     */
    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor attachSubMonitor(MonitorCenter center,
                                                              DeviceBase dev, ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> added) {
        synchronized (lock) {
            //存在底板
            added.add(center);
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = new NullDeviceMonitor(this, dev);
            monitor.device.connectListener = this;
            return center.addSubDevice(monitor, added);
        }
    }

    /**
     * Each failure is recorded on the monitor, and the local state drops to Disconnected only once
     * exceedsRetry accepts the error count.
     */
    @Override
    public void onHeartbeatResult(String id, int errCode, boolean isOfflineError) {
        SpLogger.logVerbose("MonitorCt", "hb res#" + id + "-failed--" + errCode);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(id, false);
            if (monitor == null) {
                SpLogger.logError("MonitorCt", "hb received now have not!");
                return;
            }
            monitor.recordError(errCode);
            if (monitor.exceedsRetry(monitor.getErrorCount())) {
                monitor.setLocalState(DeviceConnectState.Disconnected);
            }
        }
    }

    /**
     * Removing a center does not drop its sub-devices. Each one is re-registered as a standalone
     * StandaloneDeviceMonitor that keeps its jsState, and a refresh is queued 30 s later.
     */
    private void removeMonitorAt(int index) {
        // Callers hold the lock. Re-registered sub-devices go through registerMonitor, so each one
        // is bound to its gateway and gets its frequency recomputed.
        com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m = monitors.get(index);
        monitors.remove(index);
        if (m instanceof MonitorCenter) {
            MonitorCenter center = (MonitorCenter) m;
            List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> subs = center.subDevices;
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor sub : subs) {
                StandaloneDeviceMonitor monitor = new StandaloneDeviceMonitor(this, sub.device);
                monitor.jsState = sub.jsState;
                if (sub.device.isRemoteConnected()) {
                    monitor.setFrequency(Frequency.Medium);
                }
                registerMonitor(monitor);
            }
            if (!subs.isEmpty()) {
                // The Medium timer is also scheduled to fire after the removed center's remaining
                // wait.
                long nextTime = m.getRemainingWait();
                SpLogger.logDebug("MonitorCt", "mc sub (rm center device)nextTime:" + nextTime);
                if (handler != null) handler.postDelayed(refreshTask, 30 * 1000);
                scheduleAt(Frequency.Medium, nextTime);
            }
        }
    }

    /**
     * Merges the JSON into jsState and notifies only the keys that changed.
     */
    private void dispatchAttrUpdate(String json, com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor item) {
        List<String> nm = item.mergeStatus(json);
        if (!nm.isEmpty()) {
            notifyAttrChanged(item, item.jsState, nm);
        }
    }

    /**
     * Applies a change in the remote channel to every top-level monitor at once.
     */
    public void onRemoteChannelChanged(boolean active) {
        SpLogger.logDebug("MonitorCt", "all remote channel changed#" + active);
        synchronized (lock) {
            // When the channel comes up: one refresh is queued after the High delay, adapter types
            // are recomputed under the lock, and availability checks run later on the handler
            // thread over a copy of the list.
            if (active) {
                if (handler != null) {
                    handler.postDelayed(refreshTask, Frequency.High.getValue());
                }
                for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : monitors) {
                    m.refreshAdapterType();
                }
                final List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> items = (List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor>) monitors.clone();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor item : items) {
                                item.isAvailable(AdapterType.Auto);
                            }
                        }
                    });
                }
            } else {
                // When the channel goes down, every monitor is disabled with its command and check
                // times cleared, and centers also disable all their sub-devices.
                for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor m : monitors) {
                    m.setEnabled(false);
                    m.clearCommandTime();
                    m.clearCheckTime();
                    m.refreshAdapterType();
                    if (m instanceof MonitorCenter) {
                        MonitorCenter c = (MonitorCenter) m;
                        c.setSubDevicesEnabled(false);
                    }
                }
            }
        }
    }

    public void onAdapterTypeChanged(DeviceBase device, AdapterType type) {
        if (device == null || type == null) return;
        SpLogger.logDebug("MonitorCt", "monitor#" + device.id + " changed type:" + type);
        // Work is redirected to the device's resolved center. When none resolves, the device
        // itself is used and a warning is logged.
        DeviceBase root = DevicesHelper.resolveCenter(device);
        if (root == null) {
            SpLogger.logWarn("MonitorCt", "should not seen the no-root dev#" + device.id);
        } else {
            device = root;
        }
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitorBase = findMonitor(device.id, false);
            if (monitorBase != null && (monitorBase instanceof HeartbeatMonitor)) {
                HeartbeatMonitor monitor = (HeartbeatMonitor) monitorBase;
                // Binding to the gateway source happens for any adapter type. Only LocalWifi
                // re-syncs the local channel and moves the local state to Waiting or Disconnected
                // from the local-enabled flag.
                bindLocalChannel(device, monitor);
                switch (type) {
                    case LocalWifi: {
                        monitor.syncLocalChannel();
                        if (monitor.isLocalEnabled()) {
                            monitor.setLocalState(DeviceConnectState.Waiting);
                        } else {
                            monitor.setLocalState(DeviceConnectState.Disconnected);
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Returns null for a null id. Each top-level entry is checked by id before its sub-devices,
     * and the first hit wins. For example, with a center C holding sub S, findMonitor("S", false)
     * gives null and findMonitor("S", true) gives S.
     */
    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor findMonitor(String devId, boolean searchSub) {
        if (devId == null) return null;
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor nDev = null;
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor d : monitors) {
                if (devId.equals(d.getId())) {
                    nDev = d;
                    break;
                }
                if (searchSub) {
                    if (d instanceof MonitorCenter) {
                        MonitorCenter center = (MonitorCenter) d;
                        com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor mNDev = center.findSubDevice(devId);
                        if (mNDev != null) {
                            nDev = mNDev;
                            break;
                        }
                    }
                }
            }
            return nDev;
        }
    }

    /**
     * Only empties the list; no gateway handlers are unbound here.
     */
    public void clearMonitors() {
        synchronized (lock) {
            monitors.clear();
        }
    }

    public void setListener(MonitorHost.MonitorCallbacks listener) {
        // A null listener is ignored, so this method cannot clear the current listener.
        if (listener == null) return;
        this.listener = listener;
    }

    /**
     * Merges a query result into a top-level or sub-device monitor and returns it, or null when
     * the id is unknown.
     */
    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor applyQueryResult(String devId, String result) {
        SpLogger.logVerbose("MonitorCt", devId + " res:" + result);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor item = getMonitor(devId);
            if (item == null) return null;
            List<String> updated = item.mergeStatus(result);
            if (!updated.isEmpty()) {
                notifyAttrChanged(item, item.jsState, updated);
            }
            return item;
        }
    }

    /**
     * Each gateway string maps to one DeviceSourceNode, which gets the monitor as a handler and
     * this class as its listener. Devices with no local channel or an empty gateway are skipped.
     */
    private void bindLocalChannel(DeviceBase dev, HeartbeatMonitor monitor) {
        if (monitor == null) return;
        LocalWifiAdapter wifiAdapter = dev.getLocalChannel();
        if (wifiAdapter == null || TextUtils.isEmpty(wifiAdapter.gateway)) return;
        DeviceSourceNode source = DeviceSourceNode.getOrCreate(wifiAdapter.gateway);
        source.addHandler(monitor);
        source.setListener(this);
    }

    private void unbindLocalChannel(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        if (monitor == null) return;
        // NullDeviceMonitor sub-devices are skipped here; attachSubMonitor never binds them to a
        // gateway.
        if (monitor instanceof NullDeviceMonitor) return;
        LocalWifiAdapter wifiAdapter = monitor.device.getLocalChannel();
        if (wifiAdapter == null) return;
        DeviceSourceNode source = DeviceSourceNode.getOrCreate(wifiAdapter.gateway);
        source.removeHandler(monitor.device.id);
    }

    /**
     * Applies each reported attribute to the device according to its CoAP version; versions other
     * than 3 and 4 are ignored.
     */
    private void updateAttributes(String status, com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        SpLogger.logDebug("DeviceShadow", "Attr report:" + status + ",CoapVer:" + monitor.device.getCoapVer());

        switch (monitor.device.getCoapVer()) {
            case 3: {
                AttrsResponse response = (AttrsResponse) new AttrsResponse().fromJson(status);
                // Version 3 payloads are parsed as an AttrsResponse. The listener is notified only
                // when at least one attr is present, and attrver is set only when the field is
                // present.
                if (response != null && response.attrs != null && !response.attrs.isEmpty()) {
                    List<String> updated = new ArrayList<>();
                    for (Attr attr : response.attrs) {
                        updated.add(attr.getAttrName());
                        monitor.device.updateAttrState(attr.getAttrName(), attr.getCst(), attr.getAttrValue());
                    }
                    if (response.attrver != null) {
                        monitor.device.setAttrVer(response.attrver);
                    }
                    notifyStatusChanged(monitor, updated);
                }
            }
            break;
            case 4: {
                Map<String, Object> map = (Map<String, Object>) JsonUtils.fromJson2(status, new TypeToken<Map<String, Object>>() {
                }.getType());
                if (map != null && !map.isEmpty()) {
                    List<String> updated = new ArrayList<>();
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String name = entry.getKey();
                        Object value = entry.getValue();
                        // In a version 4 map the attrver entry updates the version and is never
                        // treated as an attribute. Only a Double value is used, truncated by
                        // intValue, so 7.0 becomes 7.
                        if ("attrver".equals(name)) {
                            if (value instanceof Double) {
                                int attrver = ((Double) value).intValue();
                                monitor.device.setAttrVer(attrver);
                            }
                            continue;
                        }
                        // Each attribute value is re-serialized and parsed as AttrV4 to read its
                        // cst and v fields.
                        String v = JsonUtils.toJson2(entry.getValue());
                        AttrV4 attr = (AttrV4) JsonUtils.fromJson2(v, AttrV4.class);
                        updated.add(entry.getKey());
                        monitor.device.updateAttrState(entry.getKey(), attr.cst, attr.v);
                    }
                    notifyStatusChanged(monitor, updated);
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * A Silence frequency has no timer, so nothing is scheduled.
     */
    private void scheduleAt(Frequency frequency, long skip) {
        PeriodicTask task = timerFor(frequency);
        if (task != null) task.scheduleDelayed(skip);
    }

    /**
     * A heartbeat tick counts for a monitor only when it matches the timer's frequency and its
     * local channel exists and is connected. Only then is beat() called and true returned.
     */
    private boolean canSend(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, Frequency frequency) {
        if (monitor == null || !monitor.matchesFrequency(frequency)) return false;
        LocalWifiAdapter channel = monitor.device.getLocalChannel();
        if (channel == null || !channel.isConnected()) return false;
        monitor.beat();
        return true;
    }

    /**
     * The beat runs later on the handler thread, under the lock, and never before start() has
     * created the handler.
     */
    private void resumeMonitor(final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor device) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    device.beat();
                }
            }
        });
    }

    /**
     * Walks a snapshot so the lock is not held while beating. It stops and returns false as soon
     * as the task is no longer active, and otherwise reports whether any monitor was beaten this
     * tick.
     */
    private PeriodicTask.Callback heartbeatCallback = new PeriodicTask.Callback() {
        @Override
        public boolean onTick(PeriodicTask task, Frequency frequency) {
            SpLogger.logVerbose("MonitorCt", "---task running hb---------" + frequency);

            boolean tag = false;
            List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> monitors = snapshotMonitors();
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
                if (!task.isActive()) return false;
                if (canSend(monitor, frequency)) {
                    SpLogger.logVerbose("MonitorCt", "====send=hb===" + frequency + "=" + monitor);
                    tag = true;
                }
            }
            return tag;
        }
    };

    /**
     * Works the same way as the heartbeat callback but runs availability checks through
     * tryActivate. It returns true if at least one check reported success.
     */
    private PeriodicTask.Callback subscribeCallback = new PeriodicTask.Callback() {
        @Override
        public boolean onTick(PeriodicTask task, Frequency frequency) {
            SpLogger.logVerbose("MonitorCt", "---task running sub---------" + frequency);
            boolean tag = false;
            List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> monitors = snapshotMonitors();
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
                if (!task.isActive()) return false;
                if (tryActivate(monitor, frequency)) {
                    SpLogger.logVerbose("MonitorCt", "====send=sub===" + frequency + "-" + monitor);
                    tag = true;
                }
            }
            return tag;
        }
    };

    /**
     * Any frequency other than Silence, XLow or Low, High included, is served by mediumTimer.
     */
    private PeriodicTask timerFor(Frequency frequency) {
        switch (frequency) {
            case Silence:
                return null;
            case XLow:
                return xLowTimer;
            case Low:
                return lowTimer;
            default:
                return mediumTimer;
        }
    }

    /**
     * Checks a monitor only if hasFrequency accepts this frequency, then returns the result of its
     * availability check.
     */
    private boolean tryActivate(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, Frequency frequency) {
        if (monitor == null) return false;
        if (!monitor.hasFrequency(frequency)) return false;
        return monitor.isAvailable(AdapterType.Auto);
    }

    private void kickTimer(Frequency frequency) {
        PeriodicTask timer = timerFor(frequency);
        if (timer != null) timer.schedule();
    }

    /**
     * Follows the same pattern as createStandaloneMonitor: an existing top-level monitor is
     * returned as is, and a new one goes into added twice.
     */
    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor createCenterMonitor(final DeviceBase dev, ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> added) {
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor candidate = findMonitor(dev.id, false);
            if (candidate != null) return candidate;
            MonitorCenter nCandidate = new MonitorCenter(this, dev);
            candidate = nCandidate;
            if (dev.isRemoteConnected()) {
                candidate.setFrequency(Frequency.Medium);
            }
            registerMonitor(nCandidate);
            added.add(candidate);
            added.add(candidate);
            return candidate;
        }
    }

    /**
     * Callers hold the lock and have already checked for a duplicate. The local state is forced to
     * Disconnected before binding when the device cannot connect locally. The connect listener is
     * set and the local channel synced before the monitor joins the list, and the adapter type and
     * frequency are then recomputed from that state.
     */
    private void registerMonitor(HeartbeatMonitor monitor) {
        if (!DevicesHelper.canConnectLocally(monitor.device)) {
            monitor.setLocalState(DeviceConnectState.Disconnected);
        }
        bindLocalChannel(monitor.device, monitor);
        monitor.device.connectListener = this;
        monitor.syncLocalChannel();

        monitors.add(monitor);
        monitor.refreshAdapterType();
        monitor.updateFrequency();
    }

    public void addMonitorables(List<DeviceBase> items) {
        if (items == null) return;
        SpLogger.logDebug("MonitorCt", "add monitorables--" + items.size() + items);
        synchronized (lock) {
            boolean needRefresh = false;
            ArrayList<MonitorCenter> centers = new ArrayList<>(3);
            ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> created = new ArrayList<>(2);
            for (DeviceBase dev : items) {
                // Cleared for each device, so a size of 2 or more means this device produced a new
                // monitor.
                created.clear();
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor candidate = resolveMonitor(dev, created);
                if (created.size() >= 2 && handler != null) {
                    needRefresh = true;
                }
                // Center devices are collected so that nesting is corrected only for the centers
                // in this batch.
                if (dev.isCenterDevice()) {
                    //中心
                    centers.add((MonitorCenter) candidate);
                }
            }
            //在中心中新增，移除 中心纠正
            boolean res = moveMonitorsToCenters(centers);
            // One immediate refresh and one Medium timer kick cover all new monitors and moves in
            // the batch.
            if (needRefresh || res) {
                handler.post(refreshTask);
                kickTimer(Frequency.Medium);
            }
        }
    }

    @Override
    public void onQueryFailed(List<String> ids, int errCode, boolean isLocal) {
        if (ids == null) return;
        SpLogger.logWarn("MonitorCt", "mc query res failed(" + errCode + ", loc:" + isLocal + ")-" +
                ids.size() + ids);
        if (handler != null) {
            // A failed query only retries the polling round after the High delay; monitor state is
            // left unchanged.
            handler.postDelayed(refreshTask, Frequency.High.getValue());
        }
    }

    public void onBluetoothStateChanged(DeviceBase bleDev, DeviceConnectState oldState) {
        synchronized (lock) {
            SpLogger.logDebug("MonitorCt", "dev bluetooth con:" + bleDev + ", old:" + oldState);
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = getMonitor(bleDev.id);
            if (monitor == null) return;
            // While BLE is connected, the monitor is silenced and disabled, its check time is
            // cleared, and it is handed the device through applyDevices with the Remote type. A
            // refresh is then rescheduled.
            if (bleDev.isBLEConnected()) {
                //准备使用蓝牙了
                monitor.setFrequency(Frequency.Silence);
                monitor.setEnabled(false);
                monitor.clearCheckTime();
                List<DeviceBase> devs = new ArrayList<>();
                devs.add(bleDev);
                monitor.applyDevices(devs, AdapterType.Remote);
                if (handler != null) {
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, Frequency.High.getValue());
                }
            } else {
                //蓝牙断开了
                monitor.refreshAdapterType();
                //将自己添加入心跳
                monitor.setFrequency(Frequency.Medium);
                activateMonitor(monitor);
            }
            // The listener gets the Bluetooth adapter's state in both branches.
            notifyStateChanged(monitor, bleDev.getDeviceConnectState(AdapterType.Bluetooth),
                    monitor.jsState,
                    monitor.getQueryResult());
        }
    }

    @Override
    public void onStatusUpdate(List<String> devIds, boolean isLocal) {
        if (devIds == null || devIds.isEmpty()) return;
        SpLogger.logDebug("MonitorCt", "mc sub res suc(loc:" + isLocal + ")-" + devIds);
        synchronized (lock) {
            for (String devId : devIds) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor target = getMonitor(devId);
                // An unknown id ends the whole call, so later ids keep their frequency and the Low
                // timer is not kicked.
                if (target == null) return;
                // A successful subscription records the check and slows the monitor to Low.
                target.markCheck();
                target.setFrequency(Frequency.Low);
            }
            kickTimer(Frequency.Low);
        }
    }

    @Override
    public void onStatusResult(List<String> devIds, int errCode, boolean isLocal) {
        if (devIds == null) return;
        SpLogger.logError("MonitorCt", "mc sub res failed(" + errCode + ", loc:" + isLocal + ")-" + devIds);
        synchronized (lock) {
            for (String devId : devIds) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor target = getMonitor(devId);
                if (target == null) return;
                // A failed subscription moves each known monitor back to Medium, so it is retried
                // on the faster timer.
                target.setFrequency(Frequency.Medium);
            }
            kickTimer(Frequency.Medium);
        }
    }

    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor addMonitor(DeviceBase dev) {
        // Returns null without creating anything when DeviceCenter reports the device unavailable.
        if (!DeviceCenter.getInstance().isDeviceAvailable(dev)) return null;
        SpLogger.logDebug("MonitorCt", "add monitor- " + dev);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor candidate;
            ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> created = new ArrayList<>(2);
            candidate = resolveMonitor(dev, created);
            List<MonitorCenter> ms = getCenterMonitors();
            // Nesting is corrected against every current center, not only the one that was just
            // created.
            moveMonitorsToCenters(ms);

            // On a new monitor, the first created entry (the center, when a sub-device was
            // attached) gets an availability check and a beat, and a refresh is queued.
            if (created.size() >= 2 && handler != null) {
                activateMonitor(created.get(0));
                resumeMonitor(created.get(0));
                handler.post(refreshTask);
            }
            return candidate;
        }
    }

    public void onAddNotice(String devId) {

    }

    public void onRemoveNotice(String devId) {

    }

    /**
     * Once a key arrives for a top-level HeartbeatMonitor, its local state is set from the
     * local-enabled flag. Nothing changes when syncLocalChannel returns false.
     */
    @Override
    public void onResult(DeviceBase device, String keyObj) {
        if (device == null || keyObj == null) return;
        SpLogger.logDebug("MonitorCt", "key res#" + device.id + " acquired.");
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(device.id, false);
            if (monitor != null && (monitor instanceof HeartbeatMonitor)) {
                HeartbeatMonitor item = (HeartbeatMonitor) monitor;
                if (!item.syncLocalChannel()) return;
                if (item.isLocalEnabled()) {
                    //可以准备连接了
                    item.setLocalState(DeviceConnectState.Waiting);
                } else {
                    //都不可以连接
                    item.setLocalState(DeviceConnectState.Disconnected);
                }
            }
        }
    }

    /**
     * Handles an invalid key for a top-level HeartbeatMonitor: it re-syncs the local channel and
     * resets the local state. If the adapter type changed, it clears the check time and checks
     * availability over the remote adapter.
     */
    @Override
    public void onMessage(String devId) {
        if (devId == null) return;
        SpLogger.logDebug("MonitorCt", "key res#" + devId + " invalid!");
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(devId, false);
            if (monitor != null && (monitor instanceof HeartbeatMonitor)) {
                HeartbeatMonitor item = (HeartbeatMonitor) monitor;
                if (!item.syncLocalChannel()) return;
                item.setLocalState(item.isLocalEnabled() ? DeviceConnectState.Waiting : DeviceConnectState.Disconnected);
                if (item.refreshAdapterType()) {
                    item.clearCheckTime();
                    item.isAvailable(AdapterType.Remote);
                }
            }
        }
    }

    public void discoverDevices() {
        // Skips when a discovery is already running or DeviceCenter has no devices at all.
        if (discovering || DeviceCenter.getInstance().getAllDevices().size() <= 0) {
            return;
        }
        discovering = true;
        IDeviceFind deviceFind = CoreFactory.createDeviceFinder();
        // The search times out after 16000 ms.
        deviceFind.setFindTimeout(16000L);
        deviceFind.findByName("0");
        deviceFind.registerFindCallback(new IDeviceFind.FindCallback() {
            @Override
            public void onDeviceFound(final DeviceBase dev) {
                SpLogger.logDebug("MonitorCt", "onDeviceFound:dev=" + dev.id);
                // Found devices that are barred from local use or that support the device shadow
                // are ignored. The rest update the CoAP manager and DeviceCenter's local adapter
                // for that device.
                if (dev.isLocalForbidden()) return;
                if (dev.isSupportDevShadow()) return;
                CoapManager.getInstance().onDeviceUpdated(dev);
                DeviceCenter.getInstance().onAdapterChanged(dev.id, dev.getLocalChannel());
            }

            @Override
            public void onDevicesFound(List<DeviceBase> devs) {
                //find finish callback
                SpLogger.logDebug("MonitorCt", "found finish devs:" + devs);
                // Both the finish and the error callback clear the flag, so the next
                // discoverDevices call can start a new search.
                discovering = false;
            }

            @Override
            public void onFindError(BaseRuntimeException exception) {
                SpLogger.logError("MonitorCt", "found finish err!" + exception);
                discovering = false;
            }
        }, false);
    }

    /**
     * This and the following notify helpers forward to the listener and drop the event when no
     * listener is set.
     */
    private void notifyStateChanged(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor,
                                    DeviceConnectState state, String jsState,
                                    Querying.QueryResultType queryResult) {
        if (this.listener == null) return;
        this.listener.onConnectState(monitor, state, jsState, queryResult);
    }

    /**
     * diff holds only the keys that changed in the merge.
     */
    private void notifyAttrChanged(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, String jsState, List<String> diff) {
        if (this.listener == null) return;
        this.listener.onNamedAttributes(monitor, jsState, diff);
    }

    private void notifyEventMessage(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, CoapMessage msg) {
        if (this.listener == null) return;
        this.listener.onTargetPacket(monitor, msg);
    }

    /**
     * keys holds the attribute names applied by updateAttributes.
     */
    private void notifyStatusChanged(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, List<String> keys) {
        if (this.listener == null) return;
        this.listener.onAttributesChanged(monitor, keys);
    }
}
