/*
 * Concrete Monitorable that turns the channel choices made in Monitorable into device requests. A
 * query goes over the local Wi-Fi link or the cloud, a heartbeat goes over the local link only,
 * and subscriptions are opened and closed per channel under generated session ids. Each request is
 * asynchronous, and its OnCallback maps HTTP 200 to the monitor center's success callback and any
 * other status to the matching failure callback. Query, heartbeat and subscribe callbacks pass
 * true for the local path and false for the cloud path. Session ids stored on subscribe are reused
 * on unsubscribe, so a channel's subscribe has to run before its unsubscribe carries a real id.
 */
package com.cydalin.business.center.device;

import android.content.Context;

import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.coap.bean.CSubscribeReqPayload;
import com.cydalin.core.coap.bean.CUnsubscribeReq;
import com.cydalin.core.command.impl.DefaultIDGenerator;
import com.cydalin.core.command.interfaces.IUniqueIdGenerator;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;

import java.net.HttpURLConnection;

public class MonitorDevice extends Monitorable {

    private final static String TAG = "Monitoring";
    /**
     * Static, so all MonitorDevice instances draw session ids from one generator; each id gets a
     * loc- or cl- prefix to form the session id.
     */
    private static IUniqueIdGenerator idGenerator = DefaultIDGenerator
            .new16BitsIDGenerator();

    public Context appContext;

    public MonitorDevice(Context ctx, IMonitor mc, Device device) {
        super(mc, device);
        this.appContext = ctx;
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public String getUniqueId() {
        return dev == null ? null : dev.id;
    }

    /**
     * Resolves Auto to the current subAdapterType, then starts a subscription only if the resolved
     * channel is connected, storing a fresh session id first. Returns true whether or not a
     * request was sent, and a None result matches no case and sends nothing.
     */
    @Override
    public boolean subscribeDeviceFeedback(Device dev, AdapterType adapterType) {
        AdapterType usedAdapterType = determineAdapterTypeOfSub(adapterType);
        switch (usedAdapterType) {
            case LocalWifi:
                if (dev.isLocalConnected()) {
                    // The id is stored before the request so a later unsubscribe on this channel
                    // sends the same id.
                    seesionIdLocal = "loc-" + idGenerator.generateUniqueId();
                    subscribeLocalDeviceFeedback(seesionIdLocal);
                }
                break;
            case Remote:
                if (dev.isRemoteConnected()) {
                    seesionIdRemote = "cl-" + idGenerator.generateUniqueId();
                    subscribeCloudDeviceFeedback(seesionIdRemote);
                }
                break;
        }
        return true;
    }

    @Override
    public void unsubscribeDeviceFeedback(Device dev, AdapterType adapterType) {
        // Uses the stored session id of the resolved channel; if that channel was never
        // subscribed, the id is still null and is passed as such.
        AdapterType usedAdapterType = determineAdapterTypeOfSub(adapterType);
        switch (usedAdapterType) {
            case LocalWifi:
                unsubscribeWifiDeviceFeedback(seesionIdLocal);
                break;
            case Remote:
                unsubscribeCloudDeviceFeedback(seesionIdRemote);
                break;
        }
    }

    /**
     * At most one channel is queried per call, chosen by determineValidAdapterType. When that
     * returns None (remote link down or jsState set), nothing is sent and the monitor gets no
     * callback.
     */
    @Override
    public void query() {
        // 来源的优先级是本地、远程
        AdapterType adapterType = determineValidAdapterType();
        switch (adapterType) {
            case LocalWifi:
                queryByWifi();
                break;
            case Remote:
                queryByCloud();
                break;
        }
    }

    @Override
    public void hearbeating() {
        // Skipped while curfrequencyHb is Silence, which updateLocalHBFrequency sets when local
        // access is disabled or the product is IPCNeo.
        if (!curfrequencyHb.equals(Frequency.Silence) && isLocalEnable) {
            LogUtils.i(TAG, "====send hb==" + this);
            dev.heartbeat(new OnCallback<String>() {
                @Override
                public void onResultCallback(int status, String data) {
                    if (HttpURLConnection.HTTP_OK == status) {
                        monitorCenter.onHeartbeatReceived(MonitorDevice.this);
                    } else {
                        monitorCenter.onHeartbeatFailed(MonitorDevice.this, status, true);
                    }
                }
            });
        }
    }


    /**
     * Auto is replaced by subAdapterType, which updateSubscribeAdapterType keeps at LocalWifi or
     * Remote. Any other value, including null, is returned unchanged, and a null then makes the
     * callers' switch throw NullPointerException.
     */
    private AdapterType determineAdapterTypeOfSub(AdapterType adapterType) {
        AdapterType usedAdapterType;
        if (adapterType != null && (adapterType.equals(AdapterType.Auto))) {
            usedAdapterType = subAdapterType;
        } else {
            usedAdapterType = adapterType;
        }
        return usedAdapterType;
    }

    private void queryByWifi() {
        // If the device is not locally connected or local access is disabled, the query is dropped
        // and the monitor gets no callback for this round.
        if (dev.isLocalConnected() && isLocalEnable) {
            LogUtils.i(TAG, "====query loc==" + this);
            dev.queryLocalRealTimeStatus(new OnCallback<String>() {
                @Override
                public void onResultCallback(int status, String data) {
                    // A 200 with null data counts as a failure and is reported with status 200.
                    if (HttpURLConnection.HTTP_OK == status && data != null) {
                        monitorCenter.onQueryResponseReceived(MonitorDevice.this,
                                data, true);
                    } else {
                        monitorCenter.onQueryFailed(MonitorDevice.this, status, true);
                    }
                }
            });
        }
    }


    /**
     * No connection check here, because query only reaches this path after
     * determineValidAdapterType has confirmed isRemoteConnected.
     */
    private void queryByCloud() {
        LogUtils.i(TAG, "====query cloud==" + this);
        dev.queryRemoteRealTimeStatus(new OnCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                if (HttpURLConnection.HTTP_OK == status && data != null) {
                    monitorCenter.onQueryResponseReceived(MonitorDevice.this, data, false);
                } else {
                    monitorCenter.onQueryFailed(MonitorDevice.this, status, false);
                }
            }
        });
    }

    /**
     * Unlike the cloud path, this also requires isLocalEnable, so a device with local access
     * disabled gets no local subscription and no callback.
     */
    private void subscribeLocalDeviceFeedback(String sess_id) {
        if (isLocalEnable) {
            LogUtils.i(TAG, "====subscribe loc==" + seesionIdLocal + "-" + this);
            // The last argument is 1 here and 2 in the cloud request; session time and port come
            // from MonitorConfig.
            CSubscribeReqPayload req = new CSubscribeReqPayload(sess_id, MonitorConfig.SUB_SESSION_TIME,
                    MonitorConfig.SUB_APP_PORT, NetworkUtils.getIp(), (byte) 1);
            dev.subscribe(req, new OnCallback<String>() {
                @Override
                public void onResultCallback(int status, String data) {
                    if (HttpURLConnection.HTTP_OK == status) {
                        monitorCenter.onSubscribeSuccess(MonitorDevice.this, true);
                    } else {
                        monitorCenter.onSubscribeFail(MonitorDevice.this, status, true);
                    }
                }
            });
        }
    }

    private void subscribeCloudDeviceFeedback(String sess_id) {
        LogUtils.i(TAG, "====subscribe cl==" + seesionIdRemote + "-" + this);
        CSubscribeReqPayload req = new CSubscribeReqPayload(sess_id, MonitorConfig.SUB_SESSION_TIME,
                MonitorConfig.SUB_APP_PORT, NetworkUtils.getIp(),
                (byte) 2);
        dev.subscribeRemote(req, new OnCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                if (HttpURLConnection.HTTP_OK == status) {
                    monitorCenter.onSubscribeSuccess(MonitorDevice.this, false);
                } else {
                    monitorCenter.onSubscribeFail(MonitorDevice.this, status, false);
                }
            }
        });
    }

    /**
     * Sends only while the device still has a local channel and local access is enabled; otherwise
     * nothing is sent and no callback follows.
     */
    private void unsubscribeWifiDeviceFeedback(String sid) {
        if (dev.hasChannel(AdapterType.LocalWifi) && isLocalEnable) {
            LogUtils.i(TAG, "====unsubscribe loc==" + this);
            CUnsubscribeReq req = new CUnsubscribeReq(sid);
            dev.unsubscribe(req, new OnCallback<String>() {
                @Override
                public void onResultCallback(int status, String data) {
                    if (HttpURLConnection.HTTP_OK == status) {
                        monitorCenter.onUnsubscribeSuccess(MonitorDevice.this, false);
                    } else {
                        monitorCenter.onUnsubscribeFail(MonitorDevice.this, status, false);
                    }
                }
            });
        }
    }


    /**
     * Requires only that a remote channel exists, not that it is connected.
     */
    private void unsubscribeCloudDeviceFeedback(String sid) {
        if (dev.hasChannel(AdapterType.Remote)) {
            LogUtils.i(TAG, "====unsubscribe cloud==" + this);
            CUnsubscribeReq req = new CUnsubscribeReq(sid);
            dev.unsubscribeRemote(req, new OnCallback<String>() {
                @Override
                public void onResultCallback(int status, String data) {
                    if (HttpURLConnection.HTTP_OK == status) {
                        monitorCenter.onUnsubscribeSuccess(MonitorDevice.this, true);
                    } else {
                        monitorCenter.onUnsubscribeFail(MonitorDevice.this, status, true);
                    }
                }
            });
        }
    }
}
