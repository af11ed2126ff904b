/*
 * Tracks the firmware upgrade state of devices and reports it to registered UpgradeListener
 * objects as status codes 0 to 7. There are two routes. In the pull route, checkUpgrade picks a
 * path by CoAP version and connection state; it may query the device's real-time status, then the
 * device's own firmware version, then the OTA server. In the push route, register makes onPacket
 * receive device events in three formats and translate them to the same codes. Both routes end in
 * notifyListeners. Along the way the code writes firmwareVerion and upgradeStatus back onto the
 * shared DeviceBase objects.
 */
package com.cydalin.ui.device.manage;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.opera.payload.EventItem;
import com.cydalin.spotmau.coredev.coap.opera.payload.ReportEventsReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.coap.payload.VersionInfoRes;
import com.cydalin.spotmau.coredev.coap.v4.payload.ReportEtsPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.firmware.OtaApiClient;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVerInfo;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionResult;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟踪设备固件升级状态并通知监听者。
 */
@Deprecated
public class UpgradeManager implements MonitorHost.PacketListener, MonitorHost.NamedAttributeListener {
    public static final String TAG = "upgrade$" + UpgradeManager.class.getSimpleName();


    /**
     * upgradeStatus: 0 无新版本, 1 有新版本, 2 下载中, 3 升级中, 4 已下载, 5 升级失败, 6 下载失败, 7 校验失败
     */
    public interface UpgradeListener {
        /**
         * devNewVerInfo is non-null only for status 1, which requestNewVersion sends with the
         * first version returned by the server; every other status arrives through notifyStatus
         * with null.
         */
        void onStatusChanged(String devId, int upgradeStatus, DevNewVerInfo devNewVerInfo);
    }

    /**
     * Created lazily by addListener and null until then, so every reader checks for null first.
     */
    private List<UpgradeListener> listeners;


    /**
     * Asks the OTA server whether newer firmware exists for the device's stored firmwareVerion and
     * product. A 200 reply with at least one version yields status 1 carrying only the first
     * entry; an error code, null result or empty list yields status 0.
     */
    private void requestNewVersion(final DeviceBase device) {
        DevNewVersionReq req = new DevNewVersionReq(device.id, device.firmwareVerion,
                device.productId, "firmware", 0);
        OtaApiClient.getInstance().checkUpgrade("requestVersion", req, new ResultCallback<DevNewVersionResult>() {
            @Override
            public void onResultCallback(int status, DevNewVersionResult result) {
                SpLogger.logDebug(TAG, "req new version status:" + status + ",mDevId:" + device.id);
                if (status == 200 && result != null && result.versions != null
                        && result.versions.size() > 0) {
                    notifyListeners(device.id, 1, result.versions.get(0));
                } else {
                    notifyStatus(device.id, 0);
                }
            }
        });
    }

    /**
     * Queries the device's live status and maps the device's own upgrade code onto listener codes.
     * Device 1 or 4 becomes 3, 2 stays 2, and 3 becomes 4. Anything else, including a missing key
     * read as 0, falls through to a fresh version lookup. For example, an older-protocol reply
     * with upgrd_status 3 caches 3 on the device and notifies 4.
     */
    private void checkRealTimeStatus(final DeviceBase device) {
        device.queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                SpLogger.logDebug(TAG, "query real time status status:" + status + ",data:"
                        + data + ",mDevId:" + device.id);
                // A non-200 status, empty data or malformed JSON ends the check with no
                // notification at all, so listeners keep whatever state they last received.
                if (status == 200 && !TextUtils.isEmpty(data)) {
                    // 查询远程更新状态结束后执行
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int upgradeStatus = 0;
                        // CoAP v4 devices report the code under a different key, and their code is
                        // not written to device.upgradeStatus; only the older protocol updates
                        // that cache.
                        if (device.getCoapVer() == 4) {
                            if (jsonObject.has("ust")) {
                                upgradeStatus = jsonObject.getInt("ust");
                            }
                        } else {
                            if (jsonObject.has("upgrd_status")) {
                                upgradeStatus = jsonObject.getInt("upgrd_status");
                            }
                            device.upgradeStatus = upgradeStatus;
                        }
                        if (upgradeStatus == 1 || upgradeStatus == 4) {
                            // 升级中
                            notifyStatus(device.id, 3);
                        } else if (upgradeStatus == 2) {
                            // 下载中
                            notifyStatus(device.id, 2);
                        } else if (upgradeStatus == 3) {
                            // 已下载
                            notifyStatus(device.id, 4);
                        } else {
                            // v4 goes straight to the server with the stored firmware version,
                            // while older devices first re-read their firmware version from the
                            // device.
                            if (device.getCoapVer() == 4) {
                                requestNewVersion(device);
                            } else {
                                requestFirmwareVersion(device);
                            }
                        }
                    } catch (JSONException e) {
                        SpLogger.logError(TAG, e.toString());
                    }
                }
            }
        });
    }

    public void removeListener(UpgradeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Null and already-present listeners are ignored, so each listener is called at most once per
     * notification.
     */
    public void addListener(UpgradeListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Mirrors register: both the packet listener and the real-time state listener are removed.
     */
    public void unregister() {
        DeviceCenter.getInstance().removeOnDeviceEventListener((MonitorHost.PacketListener) this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
    }

    /**
     * 查询版本信息
     */
    private void requestFirmwareVersion(final DeviceBase device) {
        // On success the reported version is stored in device.firmwareVerion before
        // requestNewVersion runs, because the server request is built from that field; failure or
        // empty data notifies 0.
        device.reqFirmwareVer("firmware", new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                SpLogger.logDebug(TAG, "req firmware version status:" + status + ",data=" + data + ",mDevId:" + device.id);
                // 查询设备版本成功后 向服务请求版本信息
                if (200 == status && !TextUtils.isEmpty(data)) {
                    device.firmwareVerion = data;
                    requestNewVersion(device);
                } else {
                    notifyStatus(device.id, 0);
                }
            }
        });
    }

    /**
     * Pushed events reach onPacket, and real-time state changes reach onNamedAttributes, only
     * while registered; the cast passes this object in its PacketListener role.
     */
    public void register() {
        DeviceCenter.getInstance().addOnDeviceEventListener((MonitorHost.PacketListener) this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    /**
     * Entry point of the pull route. A connected v4 device (BLE or remote) with a known
     * firmwareVerion goes straight to requestNewVersion, and one with an empty version first
     * queries real-time status. A v4 device with neither link notifies 0. Older devices are
     * queried when remotely connected or asleep, and otherwise notify 0 as offline.
     */
    public void checkUpgrade(final DeviceBase device) {
        if (device.getCoapVer() == 4) {
            // && binds tighter than ||, so this reads as (no link at all) or (no stored version).
            if (!device.isBLEConnected() && !device.isRemoteConnected()
                    || TextUtils.isEmpty(device.firmwareVerion)) {
                // 查询远程更新状态及其参数 real time采集
                if (device.isBLEConnected() || device.isRemoteConnected()) {
                    checkRealTimeStatus(device);
                } else {
                    notifyStatus(device.id, 0);
                }
            } else {
                requestNewVersion(device);
            }
        } else {
            if (device.isRemoteConnected()
                    || device.isSleep()) {
                // 查询远程更新状态及其参数 real time采集
                checkRealTimeStatus(device);
            } else {
                SpLogger.logDebug(TAG, "device is offline mDevId:" + device.id);
                notifyStatus(device.id, 0);
            }
        }
    }

    @Override
    public void onPacket(CoapMessage message) {
        // Devices are looked up by message.devId, and unknown devices are ignored. Plain event
        // URIs, the V3 event-list path and the V4 path keyed by tid are each decoded onto the same
        // listener codes.
        DeviceBase device = DeviceCenter.getInstance().getDevice(message.devId);
        if (device == null) {
            return;
        }

        SpLogger.logDebug(TAG, "on Device Event notified uri=" + message.uri);

        if ("event/start_upgrd".equals(message.uri)) {
            // 升级中
            notifyStatus(device.id, 3);
        } else if ("event/upgrd_success".equals(message.uri)) {
            // 升级成功
            if (message.payload instanceof VersionInfoRes) {
                // Success events refresh the cached firmware version from the payload before
                // notifying 0, so a later checkUpgrade queries the server with the new version.
                device.firmwareVerion = ((VersionInfoRes) message.payload).new_ver;
            }
            notifyStatus(device.id, 0);
        } else if ("event/upgrd_failed".equals(message.uri)) {
            // 升级失败
            notifyStatus(device.id, 5);
        } else if ("event/start_down".equals(message.uri)) {
            // 下载中
            notifyStatus(device.id, 2);
        } else if ("event/down_success".equals(message.uri)) {
            // 下载成功
            if (device != null && device instanceof MdbIpcDevice) {
                // A finished download counts as downloaded (4) only for MdbIpcDevice; every other
                // device type is shown as upgrading (3).
                notifyStatus(device.id, 4);
            } else {
                //其他设备为：升级中
                notifyStatus(device.id, 3);
            }
        } else if ("event/down_failed".equals(message.uri)) {
            notifyStatus(device.id, 6);
        } else if ("event/firm_valid_failed".equals(message.uri)) {
            notifyStatus(device.id, 7);
        } else if (CoapPath.V3_NOTIFY_DEV_EVENT.getPath().equals(message.uri)) {
            if (message.payload instanceof ReportEventsReqPayload) {
                ReportEventsReqPayload req = (ReportEventsReqPayload) message.payload;
                // Only the first event in the list is examined; later items in the same report are
                // ignored, and an event name not listed here notifies nothing.
                if (req.events != null && req.events.size() > 0) {
                    EventItem eventItem = req.events.get(0);
                    if ("firm_start_upgrd".equals(eventItem.event_name)) {
                        // 升级中
                        notifyStatus(device.id, 3);
                    } else if ("firm_upgrd_success".equals(eventItem.event_name)) {
                        // 升级成功
                        if (eventItem.event_value.infos != null
                                && eventItem.event_value.infos instanceof VersionInfoRes) {
                            device.firmwareVerion = ((VersionInfoRes) eventItem.event_value.infos).new_ver;
                        }
                        notifyStatus(device.id, 0);
                    } else if ("firm_upgrd_failed".equals(eventItem.event_name)) {
                        // 升级失败
                        notifyStatus(device.id, 5);
                    } else if ("firm_start_down".equals(eventItem.event_name)) {
                        // 下载中
                        notifyStatus(device.id, 2);
                    } else if ("firm_down_success".equals(eventItem.event_name)) {
                        // 下载成功
                        if (device != null && device instanceof MdbIpcDevice) {
                            notifyStatus(device.id, 4);
                        } else {
                            //其他设备为：升级中
                            notifyStatus(device.id, 3);
                        }
                    } else if ("firm_down_failed".equals(eventItem.event_name)) {
                        notifyStatus(device.id, 6);
                    } else if ("firm_valid_failed".equals(eventItem.event_name)) {
                        notifyStatus(device.id, 7);
                    }
                }
            }
        } else if (CoapPath.V4_NOTIFY_DEV_EVENT.getPath().equals(message.uri)) {
            if (message.payload instanceof ReportEtsPayload) {
                ReportEtsPayload req = (ReportEtsPayload) message.payload;
                // Reports with tid sgn return before logging, and any tid not matched below
                // produces no notification.
                if ("sgn".equals(req.tid)) return;

                SpLogger.logDebug(TAG, "event : " + req.tid);
                if ("fsd".equals(req.tid)) {
                    notifyStatus(device.id, 2);
                } else if ("fds".equals(req.tid)) {
                    // Inside the MdbIpcDevice branch a NativeMdbIpc is reported as upgrading (3)
                    // and other MdbIpcDevice types as downloaded (4); devices outside it get 3.
                    if (device != null && device instanceof MdbIpcDevice) {
                        // NativeMdbIpc直接显示升级中
                        if (device instanceof NativeMdbIpc) {
                            notifyStatus(device.id, 3);
                        } else {
                            notifyStatus(device.id, 4);
                        }
                    } else {
                        // 其它设备直接显示升级中。
                        notifyStatus(device.id, 3);
                    }
                } else if ("fdf".equals(req.tid)) {
                    // FDF	开始下载固件失败
                    notifyStatus(device.id, 6);
                } else if ("fvf".equals(req.tid)) {
                    notifyStatus(device.id, 7);
                } else if ("fsu".equals(req.tid)) {
                    notifyStatus(device.id, 3);
                } else if ("fuf".equals(req.tid)) {
                    notifyStatus(device.id, 5);
                } else if ("fus".equals(req.tid)) {
                    // The new version comes from key nv of the request map; without a map the
                    // cached version stays as it was, but status 0 is still sent.
                    if (req.req != null) {
                        device.firmwareVerion = (String) req.req.get("nv");
                    }
                    notifyStatus(device.id, 0);
                }
            }
        }
    }

    private void notifyStatus(String devId, int upgradeStatus) {
        notifyListeners(devId, upgradeStatus, null);
    }

    /**
     * Listeners run in insertion order on the caller's thread while the live list is iterated, so
     * a callback should not add or remove listeners.
     */
    private void notifyListeners(String devId, int upgradeStatus, DevNewVerInfo devNewVerInfo) {
        if (listeners != null && listeners.size() > 0) {
            for (UpgradeListener listener : listeners) {
                listener.onStatusChanged(devId, upgradeStatus, devNewVerInfo);
            }
        }
    }


    /**
     * Only caches upgrd_status on the monitored device and notifies no listener. Changes without
     * that key are skipped, a missing field in the JSON stores 0, and malformed JSON leaves the
     * cache untouched.
     */
    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String changedState, List<String> keys) {

        SpLogger.logVerbose(TAG, "on real time state upgdated:" + keys + ",jsState:" + changedState);

        if (keys.contains("upgrd_status")) {
            try {
                JSONObject state = new JSONObject(changedState);
                int upgradeStatus = 0;
                if (state.has("upgrd_status")) {
                    upgradeStatus = state.getInt("upgrd_status");
                }
                monitor.device.upgradeStatus = upgradeStatus;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
