/*
 * Keeps firmware-upgrade information for each device, caches it by device id, and passes live
 * upgrade progress on to listeners. getUpgradeInfo returns the cached entry or calls
 * requestUpgradeInfo. That chain first reads the device's upgrade status (door locks skip this
 * step), then gets the current firmware version from the cloud, then asks the OTA service for a
 * newer version. The result is cached and returned with status 200. After register(), DeviceCenter
 * delivers real-time attributes, which notify status listeners, and device packets in three
 * message formats, which are mapped to event codes 0–6 for event listeners. Every listener
 * callback is posted to the main looper.
 */
package com.cydalin.spotmau.coredev.firmware;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.opera.payload.EventItem;
import com.cydalin.spotmau.coredev.coap.opera.payload.ReportEventsReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.coap.payload.VersionInfoRes;
import com.cydalin.spotmau.coredev.coap.v4.payload.ReportEtsPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeEventListener;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.firmware.interfaces.IDevUpgradeManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVerInfo;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionResult;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件版本查询管理
 */
public class DevUpgradeManager implements IDevUpgradeManager, MonitorHost.NamedAttributeListener, MonitorHost.PacketListener{

    /**
     * Entries are created by saveUpgradeInfo and have their status updated in place by
     * dispatchStatusChanged. Event 6 (upgrade success) removes the entry, so the next
     * getUpgradeInfo goes back to the network.
     */
    private HashMap<String, DevUpgradeData> upgradeInfoCache = new HashMap<>();
    /**
     * Weak references mean that registering does not keep a listener alive. A collected listener's
     * entry is skipped at dispatch but stays in the list until it is unregistered.
     */
    private ArrayList<WeakReference<UpgradeStatusListener>> statusListeners = new ArrayList<>(4);
    private ArrayList<WeakReference<UpgradeEventListener>> eventListeners = new ArrayList<>(4);
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * delivered the attribute or packet.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 静态内部类
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM initialises InstanceHolder on the first getInstance call, which
         * creates exactly one manager lazily without explicit locking.
         */
        public static final DevUpgradeManager instance = new DevUpgradeManager();
    }

    /**
     * 单例模式
     */
    public static DevUpgradeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null cb returns at once with no request. On a cache hit, cb gets 200 synchronously on the
     * caller's thread. This includes a cached entry whose new-version info is null because the OTA
     * reply listed no versions.
     */
    public void getUpgradeInfo(final String devId, final ResultCallback<DevUpgradeData> cb) {

        if(cb == null)
            return;

        DevUpgradeData data = upgradeInfoCache.get(devId);
        if(data != null) {
            SpLogger.logDebug("DevUpgradeManager", "req get upgrade info from cache:" + data);
            cb.onResultCallback(200, data);
        } else {
            requestUpgradeInfo(devId, cb);
        }

    }

    /**
     * Must be called before status or event listeners receive anything. The casts select which
     * DeviceCenter registration receives this object as which listener type.
     */
    public void register(){
        DeviceCenter.getInstance().addOnRealtimeStateListener((MonitorHost.NamedAttributeListener)this);
        DeviceCenter.getInstance().addOnDeviceEventListener((MonitorHost.PacketListener)this);
    }

    /**
     * Always bypasses the cache. The device must be remotely connected, BLE connected or asleep.
     * Otherwise cb gets 1010 synchronously, and an unknown device id gets 1003.
     */
    public void requestUpgradeInfo(final String devId, final ResultCallback<DevUpgradeData> cb) {

        if(cb == null)
            return;

        final DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);

        if(dev != null){
            if(dev.isRemoteConnected() || dev.isBLEConnected() || dev.isSleep()) {
                SpLogger.logDebug("DevUpgradeManager","start req upgrade info category:" +  dev.category + ",devId:" + dev.id);
                // Door-lock categories skip reqGetUpgradeStatus, so the saved entry carries
                // whatever upgradeStatus the device object already holds.
                if(CategoryType.DoorLock.equals(dev.category) || CategoryType.DoorLockYW.equals(dev.category)){
                    requestFirmwareVersion(dev, cb);
                }else {
                    checkUpgradeStatus(dev, cb);
                }
            }  else {
                SpLogger.logDebug("DevUpgradeManager","dev is offline:" + dev.id);
                notifyError(1010, cb);
            }
        } else {
            notifyError(1003, cb);
        }

    }

    public void unregisterStatusListener(UpgradeStatusListener listener) {
        if(listener == null)
            return;
        // The bounds check allows only an index that ListUtils.indexOf found inside the list; a
        // negative "not found" result removes nothing.
        int index = ListUtils.indexOf(statusListeners, listener);
        if(index >= 0 && index < statusListeners.size()) {
            statusListeners.remove(index);
        }
    }

    public void unregisterEventListener(UpgradeEventListener listener) {
        if(listener == null)
            return;
        int index = ListUtils.indexOf(eventListeners, listener);
        if(index >= 0 && index < eventListeners.size()) {
            eventListeners.remove(index);
        }
    }

    /**
     * The cached entry is updated first, so a later getUpgradeInfo cache hit reflects this status
     * even before the listeners run.
     */
    private void dispatchStatusChanged(final String devId, final int status) {

        DevUpgradeData data = upgradeInfoCache.get(devId);
        if(data != null) {
            data.setUpgradeStatus(status);
        }

        for (int i = 0; i < statusListeners.size(); i++) {
            // get() returns null once the listener has been collected; such entries are skipped.
            final UpgradeStatusListener listener = statusListeners.get(i).get();
            if(listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpgradeStatusChanged(devId, status);
                    }
                });
            }
        }
    }
    
    /**
     * 将错误码回调给调用方
     */
    private void notifyError(int errorCode, ResultCallback<DevUpgradeData> cb) {
        if (cb != null) {
            cb.onResultCallback(errorCode, null);
        }
    }

    /**
     * Replaces any earlier cache entry for the device with a fresh object, then reports 200 with
     * that same object, so the caller and the cache share it.
     */
    private void saveUpgradeInfo(DeviceBase dev, int upgradeStatus, String curVersion, DevNewVerInfo info, ResultCallback<DevUpgradeData> cb) {
        DevUpgradeData data = new DevUpgradeData();
        data.setUpgradeStatus(upgradeStatus);
        data.setDevNewVerInfo(info);
        data.setVer(curVersion);
        data.setDevId(dev.id);
        upgradeInfoCache.put(dev.id, data);
        if (cb != null) {
            cb.onResultCallback(200, data);
        }
    }

    private void checkUpgradeStatus(final DeviceBase dev, final ResultCallback<DevUpgradeData> cb) {

        // First step of the non-door-lock chain: only a success status with a non-null result
        // continues to requestFirmwareVersion. Otherwise the device's own status goes to cb with
        // null data.
        dev.reqGetUpgradeStatus(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int status, Integer result) {
                SpLogger.logDebug("DevUpgradeManager","req dev upgrade status:" +  status + ",upgradeStatus:" +  result+ ",devId:" + dev.id);
                if (HttpStatusChecker.isSuccess(status) && result != null) {
                    // Stored on the device so that requestNewVersion can copy it into the cached
                    // entry through saveUpgradeInfo.
                    dev.upgradeStatus = result;
                    requestFirmwareVersion(dev, cb);
                } else {
                    notifyError(status, cb);
                }
            }

        });
    }

    public void registerStatusListener(UpgradeStatusListener listener) {
        if(listener == null)
            return;
        // A listener already present is not added again, so registering it twice still produces
        // one callback per dispatch.
        int index = ListUtils.indexOf(statusListeners, listener);
        if(index < 0){
            statusListeners.add(new WeakReference<UpgradeStatusListener>(listener));
        }
    }

    public void registerEventListener(UpgradeEventListener listener) {
        if(listener == null)
            return;
        int index = ListUtils.indexOf(eventListeners, listener);
        if(index < 0) {
            eventListeners.add(new WeakReference<UpgradeEventListener>(listener));
        }
    }

    /**
     * Codes come from onPacket: 0–2 for the download stage, 3 for validation failure, 4–6 for the
     * upgrade start, failure and success.
     */
    private void dispatchEvent(final String devId, final int event) {

        // 升级成功后缓存的升级信息失效
        if(6 == event) {
            // Removed before the callbacks are posted, so a listener that calls getUpgradeInfo
            // from its callback triggers a fresh request instead of reading the old version.
            upgradeInfoCache.remove(devId);
        }
        for (int i = 0; i < eventListeners.size(); i++) {
            final UpgradeEventListener listener = eventListeners.get(i).get();
            if(listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpgradeEvent(devId, event);
                    }
                });
            }
        }
    }

    /**
     * 请求设备固件版本
     */
    private void requestFirmwareVersion(final DeviceBase dev, final ResultCallback<DevUpgradeData> cb) {

        // The status passed to cb is the cloud call's own status. A success status with null info,
        // or an empty firmware version, therefore still reaches cb as that status with null data.
        CoreFactory.getCloudApi().getDeviceBaseInfo(dev.id, new ResultCallback<DeviceBaseInfo>() {
            @Override
            public void onResultCallback(int status, DeviceBaseInfo info) {
                SpLogger.logDebug("DevUpgradeManager","req dev firmware status:" +  status + ",info" +  info + ",devId:" + dev.id);
                if(info == null || TextUtils.isEmpty(info.getFirmwareVersion())){
                    notifyError(status, cb);
                } else {
                    // Saved on the device because requestNewVersion sends it to the OTA service
                    // and saveUpgradeInfo records it as the current version.
                    dev.firmwareVerion = info.getFirmwareVersion();
                    requestNewVersion(dev, cb);
                }
            }
        });
    }

    /**
     * 请求器件新版本检查
     */
    private void requestNewVersion(final DeviceBase dev, final ResultCallback<DevUpgradeData> cb) {
        // The request pairs the device id, current firmware version and product id with the fixed
        // type "firmware" and 0.
        DevNewVersionReq params = new DevNewVersionReq(dev.id, dev.firmwareVerion,  dev.productId, "firmware", 0);

        OtaApiClient.getInstance().checkUpgrade("requestVersion", params, new ResultCallback<DevNewVersionResult>() {
            @Override
            public void onResultCallback(int status, DevNewVersionResult info) {
                SpLogger.logDebug("DevUpgradeManager","req new version status:" +  status +  ",devId:" + dev.id);
                // Only the first returned version is kept. A 200 reply without versions saves and
                // reports 200 with null version info, and that result stays cached until replaced.
                // Any other status is reported to the caller and nothing is cached.
                if(status == 200 && info != null && info.versions != null && info.versions.size() > 0) {
                    saveUpgradeInfo(dev, dev.upgradeStatus, dev.firmwareVerion, info.versions.get(0) , cb);
                } else if(status == 200) {
                    saveUpgradeInfo(dev, dev.upgradeStatus, dev.firmwareVerion, null , cb);
                } else {
                    notifyError(status, cb);
                }
            }
        });
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String status, List<String> names) {
        // "upgrd_status" is checked first; when both names are present, only it is used and "ust"
        // is ignored.
        if (names.contains("upgrd_status")) {
            monitor.device.upgradeStatus = parseStatus(status, "upgrd_status");
            SpLogger.logDebug("DevUpgradeManager","on real time state updated upgradeStatus:" +  monitor.device.upgradeStatus + ",devId" + monitor.device.id);
            dispatchStatusChanged(monitor.device.id, monitor.device.upgradeStatus);
        } else if(names.contains("ust")) {
            monitor.device.upgradeStatus = parseStatus(status, "ust");
            SpLogger.logDebug("DevUpgradeManager","on real time state updated v4 upgradeStatus:" +  monitor.device.upgradeStatus + ",devId" + monitor.device.id);
            dispatchStatusChanged(monitor.device.id, monitor.device.upgradeStatus);
        }

    }

    /**
     * Returns 0 when the JSON does not parse, the key is missing, or its value is not an int,
     * because getInt throws JSONException and the default stays. Example: status {"ust":3} with
     * key "ust" gives 3, while {"ust":"x"} gives 0.
     */
    private int parseStatus(String status, String key) {
        int upgradeStatus = 0;
        try{
            JSONObject jsObject = new JSONObject(status);
            if (jsObject.has(key))
                upgradeStatus = jsObject.getInt(key);

        } catch (JSONException e) {
            SpLogger.logDebug("DevUpgradeManager","parse upgrade status error:" + e.toString());
        }

        return upgradeStatus;
    }

    @Override
    public void onPacket(CoapMessage cm) {

        // Packets for device ids unknown to DeviceCenter are dropped before any URI is examined.
        DeviceBase dev = DeviceCenter.getInstance().getDevice(cm.devId);
        if(dev == null)
            return;

        SpLogger.logDebug("DevUpgradeManager","on device event base notified uri:" + cm.uri);
        // Plain event URIs map as follows: start_down→0, down_success→1, down_failed→2,
        // firm_valid_failed→3, start_upgrd→4, upgrd_failed→5, upgrd_success→6.
        if ("event/start_upgrd".equals(cm.uri)) {
            dispatchEvent(dev.id, 4);
        } else if ("event/upgrd_success".equals(cm.uri)) {
            // The version is replaced only when the payload is a VersionInfoRes; event 6 is
            // dispatched either way.
            if(cm.payload instanceof VersionInfoRes)
                dev.firmwareVerion = ((VersionInfoRes) cm.payload).new_ver;
            dispatchEvent(dev.id, 6);
        } else if ("event/upgrd_failed".equals(cm.uri)) {
            dispatchEvent(dev.id, 5);
        } else if ("event/start_down".equals(cm.uri)) {
            dispatchEvent(dev.id, 0);
        } else if ("event/down_success".equals(cm.uri)) {
            dispatchEvent(dev.id, 1);
        } else if ("event/down_failed".equals(cm.uri)) {
            dispatchEvent(dev.id, 2);
        } else if ("event/firm_valid_failed".equals(cm.uri)) {
            dispatchEvent(dev.id, 3);
        } else if (CoapPath.V3_NOTIFY_DEV_EVENT.getPath().equals(cm.uri)) {
            if(cm.payload instanceof ReportEventsReqPayload) {
                ReportEventsReqPayload reportEventsReqPayload = (ReportEventsReqPayload) cm.payload;
                if(reportEventsReqPayload.events != null && reportEventsReqPayload.events.size() > 0) {
                    // Only the first event item is examined. The firm_-prefixed names map to the
                    // same 0–6 codes as the plain URIs, and unmatched names dispatch nothing.
                    EventItem item = reportEventsReqPayload.events.get(0);
                    SpLogger.logDebug("DevUpgradeManager","on device event v3 notified uri:" + item.event_name);
                    if ("firm_start_upgrd".equals(item.event_name)) {
                        dispatchEvent(dev.id, 4);
                    } else if ("firm_upgrd_success".equals(item.event_name)) {
                        if( item.event_value.infos != null &&  item.event_value.infos instanceof VersionInfoRes) {
                            dev.firmwareVerion = (( VersionInfoRes) item.event_value.infos).new_ver;
                        }
                        dispatchEvent(dev.id, 6);
                    } else if ("firm_upgrd_failed".equals(item.event_name)) {
                        dispatchEvent(dev.id, 5);
                    } else if ("firm_start_down".equals(item.event_name)) {
                        dispatchEvent(dev.id, 0);
                    } else if ("firm_down_success".equals(item.event_name)) {
                        dispatchEvent(dev.id, 1);
                    } else if ("firm_down_failed".equals(item.event_name)) {
                        dispatchEvent(dev.id, 2);
                    } else if ("firm_valid_failed".equals(item.event_name)) {
                        dispatchEvent(dev.id, 3);
                    }
                }

            }

        } else if (CoapPath.V4_NOTIFY_DEV_EVENT.getPath().equals(cm.uri)) {
            if(cm.payload instanceof ReportEtsPayload) {
                ReportEtsPayload payload = (ReportEtsPayload) cm.payload;
                // Packets with tid "sgn" return before the log line and dispatch nothing.
                if("sgn".equals(payload.tid))
                    return;
                SpLogger.logDebug("DevUpgradeManager","on device event v4 notified uri:" + payload.tid);
                if ("fsd".equals(payload.tid)) {
                    dispatchEvent(dev.id, 0);
                } else if ("fds".equals(payload.tid)) {
                    dispatchEvent(dev.id, 1);
                } else if ("fdf".equals(payload.tid)) {
                    dispatchEvent(dev.id, 2);
                } else if ("fvf".equals(payload.tid)) {
                    dispatchEvent(dev.id, 3);
                } else if ("fsu".equals(payload.tid)) {
                    dispatchEvent(dev.id, 4);
                } else if ("fuf".equals(payload.tid)) {
                    dispatchEvent(dev.id, 5);
                } else if ("fus".equals(payload.tid)) {
                    if(payload.req != null) {
                        // The new version is read from the "nv" entry of req. When req is null,
                        // the version is left unchanged but event 6 is still dispatched.
                        dev.firmwareVerion = (String)payload.req.get("nv");
                    }
                    dispatchEvent(dev.id, 6);
                }

            }

        }
    }
}
