/*
 * Links the device center to one SwitchListener for a single selected switcher. selectDevice picks
 * the device by id. init then registers four DeviceCenter listeners, starts a status query and
 * requests extended data, and release unregisters the listeners. Packets, named-attribute updates
 * and connection changes are kept only for the selected device id and passed on as listener calls.
 * The cached SwitchStatus is shared by the control methods, which read channel ids and states from
 * it, patch it after a 200 reply and republish it.
 */
package com.cydalin.spotmau.dev.switcher;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.dev.DeviceHandler;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwitchPresenter implements SwitchListener,
        MonitorHost.PacketListener, MonitorHost.NamedAttributeListener,
        MonitorHost.ConnectStateListener, IDeviceSourceOperation.DeviceAddedListener {

    public final static String TAG = "Switch$" + SwitchPresenter.class.getSimpleName();

    /**
     * Last status received from any source, stored even while disconnected and patched in place by
     * command callbacks.
     */
    private SwitchStatus status;

    /**
     * Null until selectDevice finds a SwitcherDevice for the id; an empty id or one naming another
     * device type sets it back to null.
     */
    private SwitcherDevice device;

    /**
     * Each cast picks which listener interface the registration uses, since this class implements
     * all four.
     */
    private void registerListeners() {
        DeviceCenter.getInstance().addOnRealtimeStateListener((MonitorHost.NamedAttributeListener) this);
        DeviceCenter.getInstance().addOnDeviceEventListener((MonitorHost.PacketListener) this);
        DeviceCenter.getInstance().addDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
        DeviceCenter.getInstance().addOnConnectionChangeListener((MonitorHost.ConnectStateListener) this);
    }

    /**
     * Reports -1 and calls onStart when the device is missing or not remotely connected, returning
     * false so callers skip the command.
     */
    private boolean ensureConnected() {
        if (!isConnected()) {
            onStateChange(-1);
            onStart();
            return false;
        }
        return true;
    }

    /**
     * Returns null when no status is cached, which controlChannels turns into -3; otherwise copies
     * ids in list order, e.g. channels a,b give [a,b].
     */
    private String[] getChannelIds() {
        String[] ids = null;
        if (status != null) {
            ids = new String[status.channels.size()];
            ArrayList<SwitchStatus.Channel> channels = status.channels;
            for (int i = 0; i < ids.length; i++) {
                ids[i] = status.channels.get(i).id;
            }
        }
        return ids;
    }

    private void requestExtendData() {
        if (device == null) {
            return;
        }
        SpLogger.logDebug(TAG, "start req extend data");
        // On a 200 reply the listener is told about the device again, so it can redraw with the
        // extended data.
        device.reqExtendData(new ResultCallback<DeviceExtendData>() {
            @Override
            public void onResultCallback(int code, DeviceExtendData data) {
                SpLogger.logDebug(TAG, "req extend data callback status:" + code + ",data=" + data);
                if (200 == code) {
                    onDeviceAttached(device);
                }
            }
        });
    }

    private void queryRealTimeStatus() {
        if (device == null) {
            return;
        }
        ResultCallback callback = new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 data) {
                SpLogger.logDebug(TAG, "query status callback status:" + code + ",data:" + data);
                if (200 == code) {
                    // Payloads of any other type are dropped without notice.
                    if (data != null && data instanceof SwitchStatus) {
                        onStatusUpdated((SwitchStatus) data, null);
                    }
                }
            }
        };
        // The first query, made while no status is cached, uses the Now variant; later ones use
        // the plain call.
        if (status != null) {
            SpLogger.logDebug(TAG, "start query status");
            device.queryRealTimeStatusPayload(callback);
        } else {
            SpLogger.logDebug(TAG, "start query status now");
            device.queryRealTimeStatusPayloadNow(callback);
        }
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener((MonitorHost.NamedAttributeListener) this);
        DeviceCenter.getInstance().removeOnDeviceEventListener((MonitorHost.PacketListener) this);
        DeviceCenter.getInstance().removeDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener) this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener((MonitorHost.ConnectStateListener) this);
    }

    /**
     * Receives every forwarded event; set once in the constructor and not null-checked.
     */
    private SwitchListener listener;

    public SwitchPresenter(SwitchListener listener) {
        this.listener = listener;
    }

    public SwitcherDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return device != null && device.isRemoteConnected();
    }

    /**
     * Only unregisters; the selected device and cached status stay set.
     */
    public void release() {
        unregisterListeners();
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    /**
     * Call after selectDevice: with no device the query and extended-data request return early and
     * onDeviceAttached receives null.
     */
    public void init() {
        registerListeners();
        queryRealTimeStatus();
        onDeviceAttached(getDevice());
        requestExtendData();
    }

    @Override
    public void onStop() {
        listener.onStop();
    }

    private SwitcherDevice getDeviceById(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        DeviceBase d = DeviceCenter.getInstance().getDevice(id);
        if (d instanceof SwitcherDevice) {
            return (SwitcherDevice) d;
        } else {
            return null;
        }
    }

    /**
     * An unknown or non-switcher id selects null, the listener receives it, and onStart then fires
     * because isConnected is false.
     */
    public void selectDevice(String devId) {
        device = getDeviceById(devId);
        onDeviceSelected(device);
        if (!isConnected()) {
            onStart();
        }
    }

    public void turnAllOn() {
        controlChannels(getChannelIds(), true);
    }

    /**
     * Sends the opposite of the cached state: status 0 turns the channel on, any other value turns
     * it off. With no cached status or an unknown id, a null argument makes controlChannels report
     * -3.
     */
    public void toggleChannel(String channelId) {
        if (device == null) {
            return;
        }
        String[] channelIds = null;
        Boolean isOn = null;
        if (status != null && status.getChannels() != null) {
            for (SwitchStatus.Channel c : status.getChannels()) {
                if (channelId.equals(c.id)) {
                    isOn = c.status == 0;
                    break;
                }
            }
            channelIds = new String[]{channelId};
        }
        controlChannels(channelIds, isOn);
    }

    /**
     * Only 1 means on. On success the value is written into the cached status, if one exists, and
     * republished; any other code reports -2.
     */
    public void setNightLight(final int nightLightStatus) {
        if (ensureConnected()) {
            SpLogger.logDebug(TAG, "start control night light nightLightStatus=" + nightLightStatus + ",devId=" + device.id);
            ResultCallback callback = new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean result) {
                    SpLogger.logDebug(TAG, "control night light callback status:" + code + ",nightLightStatus=" + nightLightStatus + ",devId=" + device.id);
                    if (200 == code) {
                        if (status != null) {
                            status.light_status = nightLightStatus;
                            onStatusUpdated(status, null);
                        }
                    } else {
                        onStateChange(-2);
                    }
                }
            };
            // E.g. 1 sends true and 0 or 2 send false, while the callback caches the raw value.
            device.light(1 == nightLightStatus, callback);
        }
    }

    public void turnAllOff() {
        controlChannels(getChannelIds(), false);
    }

    /**
     * Null inputs report -3 before the connection is checked.
     */
    public void controlChannels(final String[] channelIds, final Boolean isOn) {
        if (channelIds == null || isOn == null) {
            onStateChange(-3);
        } else {
            if (ensureConnected()) {
                SpLogger.logDebug(TAG, "start control channelIds:" + Arrays.asList(channelIds) + ",isOn=" + isOn + ",devId=" + device.id);
                ResultCallback callback = new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean result) {
                        SpLogger.logDebug(TAG, "control callback status:" + code + ", channelIds:" + Arrays.asList(channelIds) + ",isOn=" + isOn + ",devId=" + device.id);
                        if (200 == code) {
                            // Each requested id is matched against the cached channels and set on
                            // or off, with the listener republished once per id.
                            for (int i = 0; i < channelIds.length; i++) {
                                if (status != null && status.getChannels() != null) {
                                    String id = channelIds[i];
                                    for (SwitchStatus.Channel c : status.getChannels()) {
                                        if (c.id.equals(id)) {
                                            c.status = isOn ? SwitchStatus.STATUS_ON : SwitchStatus.STATUS_OFF;
                                        }
                                    }
                                }
                                onStatusUpdated(status, null);
                            }
                        } else {
                            onStateChange(-2);
                        }
                    }
                };
                // Unboxing is valid here because the null case was handled above.
                if (isOn) {
                    device.on(channelIds, callback);
                } else {
                    device.off(channelIds, callback);
                }
            }
        }
    }

    public SwitchStatus getStatus() {
        return status;
    }

    @Override
    public void onDeviceAttached(SwitcherDevice device) {
        listener.onDeviceAttached(device);
    }

    @Override
    public void onDeviceSelected(SwitcherDevice device) {
        listener.onDeviceSelected(device);
    }

    @Override
    public void onStatusUpdated(SwitchStatus status, List<String> changeKeys) {
        // Caches first so later commands see the newest state, even when the listener is not told.
        this.status = status;
        if (isConnected()) {
            listener.onStatusUpdated(status, changeKeys);
        }
    }

    @Override
    public void onStateChange(int status) {
        listener.onStateChange(status);
    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState deviceConnectState,
                               String jsState, Querying.QueryResultType resultType) {
        // Events for other devices are ignored; Disconnected calls onStart, and any other state
        // calls onStop and republishes the cached status.
        if (device != null && monitor.device.id.equals(device.id)) {
            SpLogger.logDebug(TAG, "on connect changed state:" + deviceConnectState + ",jsState:" + jsState);
            if (DeviceConnectState.Disconnected == deviceConnectState) {
                onStart();
            } else {
                onStop();
                onStatusUpdated(status, null);
            }
        }
    }

    @Override
    public void onDeviceUpdated(DeviceBase added) {
        if (added == null) {
            return;
        }
        // Matching uses DeviceBase.equals, and the listener receives the selected instance, not
        // the argument.
        if (added.equals(device)) {
            SpLogger.logDebug(TAG, "on device changed devId:" + added.id);
            onDeviceAttached(device);
        }
    }

    @Override
    public void onPacket(CoapMessage message) {
        if (device == null) {
            return;
        }
        // A packet for the selected device while it is disconnected calls onStart instead of
        // updating.
        if (device.id != null && device.id.equals(message.devId)) {
            if (isConnected()) {
                SpLogger.logDebug(TAG, "on device event notified notification:" + message);
                JsonResult pl = message.payload;
                if (pl != null && pl instanceof SwitchStatus) {
                    onStatusUpdated((SwitchStatus) pl, null);
                }
            } else {
                onStart();
            }
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String jsState, List<String> changedKeys) {
        // All three checks must pass or the error is logged; for another device the method returns
        // without logging.
        if (monitor != null && monitor.device != null && device != null) {
            if (device.id != null && device.id.equals(monitor.device.id)) {
                if (isConnected()) {
                    SpLogger.logDebug(TAG, "on real time state updated jsState:" + jsState + ",changedKeys:" + changedKeys);
                    // An empty state string is skipped; otherwise the device parses it and the
                    // changed keys pass through unchanged.
                    if (!TextUtils.isEmpty(jsState)) {
                        SwitchStatus switchStatus = (SwitchStatus) device.transformRealTimeStatus(jsState);
                        onStatusUpdated(switchStatus, changedKeys);
                    }
                } else {
                    onStart();
                }
            }
            return;
        }
        SpLogger.logDebug(TAG, "on real time state updated error return!!!");
    }
}
