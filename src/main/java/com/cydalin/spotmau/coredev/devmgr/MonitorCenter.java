/*
 * Monitors a center device together with its sub-device monitors, answering each check for the
 * whole group. A check is true if the center or any sub says so, and clear and state calls are
 * passed on to every sub. query groups ready devices into lists of up to ten and sends one batch
 * real-time-status request per group through the center's DeviceBatchApi. isAvailable groups
 * heartbeat-due ids by adapter batch size and sends one batch subscription per group. Both mark
 * per-device timestamps before each request, clear them in the callback and report the outcome to
 * the host.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.SystemClock;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.coredev.api.DeviceBatchApi;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.payload.BatchSubReq;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.HeartbeatMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 代表设备中心， 可检测自身和子设备。
 */
public class MonitorCenter extends HeartbeatMonitor {
    /**
     * Holds each sub monitor once; addSubDevice checks for the same device before adding, and
     * lookups go by device id.
     */
    ArrayList<DeviceMonitor> subDevices = new ArrayList<>();

    public MonitorCenter(MonitorHost host, DeviceBase center) {
        super(host, center);
    }

    @Override
    public boolean isReadyToSend() {
        // A center that is not remote-connected blocks the whole group, even when some subs are
        // ready.
        if (!device.isRemoteConnected()) {
            return false;
        }
        if (super.isReadyToSend()) {
            return true;                //只要报文通道连接正常，则表示中心设备（父）可能需要发送
        }

        for (DeviceMonitor sub : subDevices) {
            if (sub.isReadyToSend()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean shouldHeartbeat() {
        if (super.shouldHeartbeat()) {
            return true;
        }

        for (DeviceMonitor sub : subDevices) {
            if (sub.shouldHeartbeat()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDeviceId() {
        return "[" + super.getDeviceId() + DeviceUtils.buildDeviceKey(subDevices) + "]";
    }

    @Override
    public void clearCommandTime() {
        super.clearCommandTime();

        for (DeviceMonitor sub : subDevices) {
            sub.clearCommandTime();
        }
    }

    @Override
    public void clearCheckTime() {
        super.clearCheckTime();
        for (DeviceMonitor sub : subDevices) {
            sub.clearCheckTime();
        }
    }

    @Override
    public boolean refreshAdapterType() {
        // Refreshes every sub rather than stopping at the first true; the result is true if any
        // refresh reported a change.
        boolean refresh = super.refreshAdapterType();
        for (DeviceMonitor sub : subDevices) {
            if (sub.refreshAdapterType()) {
                refresh = true;
            }
        }
        return refresh;
    }

    /**
     * 返回当前设备id及其子设备信息
     *
     * @return 内容
     */
    @Override
    public String toString() {
        return "#" + this.device.id + subDevices.toString();
    }

    /**
     * 对设备进行分组
     *
     * @return 设备组列表
     */
    public List<List<DeviceMonitor>> partitionDevices() {
        // Uses the center's own super.isReadyToSend, since the override would be true whenever any
        // sub is ready. Groups hold at most ten monitors, with the center first when ready.
        // Example: a ready center plus 23 ready subs gives [center + 9], [10], [4].
        List<List<DeviceMonitor>> partition = new ArrayList<>(10);
        List<DeviceMonitor> partList = null;
        //将主设备(中心设备)与子设备分组
        if (super.isReadyToSend()) {
            partList = new ArrayList<>(10);
            partition.add(partList);

            partList.add(this);
        }

        for (DeviceMonitor sub : subDevices) {
            if (sub.isReadyToSend()) {
                if (partList == null) {
                    partList = new ArrayList<>(10);
                    partition.add(partList);
                } else if (partList.size() >= 10) {
                    partList = new ArrayList<>(10);
                    partition.add(partList);
                }

                partList.add(sub);
            }
        }

        return partition;
    }

    private String remoteAddress;
    private String localAddress;

    /**
     * Stores the result in remoteAddress for Remote and in localAddress for any other adapter,
     * from a prefix plus commander.next().
     */
    private String buildAddress(AdapterType type) {

        String address;
        if (AdapterType.Remote.equals(type)) {
            this.remoteAddress = "remote@" + commander.next();
            address = this.remoteAddress;
        } else {
            this.localAddress = "loc@" + commander.next();
            address = this.localAddress;
        }
        return address;
    }

    /**
     * Remote batches carry up to 30 ids; every other adapter type carries up to 10.
     */
    private int queryBatchSize(AdapterType type) {
        int batchSize = 30;
        if (type != AdapterType.Remote) {
            batchSize = 10;
        }
        return batchSize;
    }

    /**
     * Returns null when DeviceUtils reports a negative index.
     */
    public DeviceMonitor findSubDevice(String deviceId) {
        int index = DeviceUtils.indexOfDevice(subDevices, deviceId);
        if (index < 0) {
            return null;
        } else {
            return subDevices.get(index);
        }
    }

    /**
     * 收集需要轮询的设备。调用时需要使用者在共同线程同步调用，因为这里没有同步代码。
     *
     * @return id列表
     */
    public List<List<String>> listDeviceIdBatches(AdapterType type) {
        List<List<String>> partition = new ArrayList<>(10);
        List<String> partList = null;

        int batchSize = queryBatchSize(type);

        //将主设备(中心设备)与子设备分组
        if (super.shouldHeartbeat()) {
            partList = new ArrayList<>(batchSize);
            partition.add(partList);

            partList.add(device.id);
        }

        for (DeviceMonitor sub : subDevices) {
            if (sub.shouldHeartbeat()) {
                if (partList == null) {
                    partList = new ArrayList<>(batchSize);
                    partition.add(partList);
                } else if (partList.size() >= batchSize) {
                    partList = new ArrayList<>(batchSize);
                    partition.add(partList);
                }
                partList.add(sub.device.id);
            }
        }
        return partition;
    }

    /**
     * 设置子设备监控激活状态
     *
     * @param active true活动、否则静默
     */
    public void setSubDevicesEnabled(boolean active) {
        for (DeviceMonitor sub : subDevices) {
            sub.setEnabled(active);
        }
    }

    /**
     * 添加子设备
     *
     * @param sub       添加操作的设备监控
     * @param addedList 输出参数，被添加成功的设备监控列表
     * @return 子设备
     */
    public DeviceMonitor addSubDevice(DeviceMonitor sub, ArrayList<DeviceMonitor> addedList) {
        DeviceBase device = sub.device;

        // A sub whose center box is not this device is logged and returned without being stored;
        // only a newly stored monitor is appended to addedList.
        if (!this.device.equals(device.getCenterBox())) {
            SpLogger.logWarn("MonitorCt", "invalid sub dev#" + device.id + " without match center dev#" + this.device.id);
            return sub;
        }

        // If an equal monitor is already present it is returned instead of sub, and addedList is
        // left untouched.
        DeviceMonitor subMonitor = DeviceUtils.findSameDevice(subDevices, sub);
        if (subMonitor == null) {
            if (sub.device.isRemoteConnected()) {
                // A new remote-connected sub starts at Medium frequency; others keep their own.
                sub.setFrequency(Frequency.Medium);
            }

            subMonitor = sub;
            subDevices.add(subMonitor);
            if (addedList != null) {
                addedList.add(subMonitor);
            }
        }

        return subMonitor;
    }

    @Override
    public boolean hasFrequency(Frequency f) {
        if (this.frequency.equals(f)) {
            return true;
        }

        for (DeviceMonitor sub : subDevices) {
            if (sub.hasFrequency(f)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 移除子设备
     *
     * @param deviceId 子设备id
     * @return 被移除的子设备监控，不存在时为null
     */
    public DeviceMonitor removeSubDevice(String deviceId) {
        int index = DeviceUtils.indexOfDevice(subDevices, deviceId);
        if (index < 0) {
            return null;
        } else {
            return subDevices.remove(index);
        }
    }

    @Override
    public void applyDevices(List<DeviceBase> devices, AdapterType adapter) {

    }

    /**
     * A null list does nothing; otherwise every monitor is marked sent, or has its sent time
     * cleared when sent is false.
     */
    private static void setDevicesActive(List<DeviceMonitor> devices, boolean sent) {
        if (devices == null) {
            return;
        }
        for (DeviceMonitor device : devices) {
            if (sent) {
                device.markSent();
            } else {
                device.clearSentTime();
            }
        }
    }

    @Override
    public void query() {
        // Calls the override, so a disconnected center, or no ready device at all, skips querying.
        if(!this.isReadyToSend()){
            return;
        }
        List<List<DeviceMonitor>> batchList = partitionDevices();

        for (final List<DeviceMonitor> batch : batchList) {
            final List<String> deviceIds = DeviceUtils.getDeviceIds(batch);

            SpLogger.logDebug("MonitorCt", "mc query req:" + (deviceIds.size() + 1) + "#" + this.device.id + "#" + deviceIds);

            DeviceBatchApi batchApi = null;
            // A center that does not implement DeviceBatchApi makes every batch log a warning and
            // be skipped.
            if (this.device instanceof DeviceBatchApi) {
                batchApi = (DeviceBatchApi) this.device;
            }
            if (batchApi == null) {
                SpLogger.logWarn("MonitorCt", "Invalid center device!" + this.device);
                continue;
            }

            setDevicesActive(batch, true);
            // Always queries over the Remote adapter.
            batchApi.batchQueryRealTimeStatus(AdapterType.Remote, deviceIds, new ResultCallback<Map<String, String>>() {
                @Override
                public void onResultCallback(int resultCode, Map<String, String> data) {
                    // Any result, success or not, clears the batch's sent marks that are set
                    // above.
                    setDevicesActive(batch, false);
                    // A failure code or a null map reports every id of the batch as failed.
                    if (!HttpStatusChecker.isSuccess(resultCode) || data == null) {
                        MonitorCenter.this.host.onQueryFailed(deviceIds, resultCode, false);
                    } else {
                        List<String> urlList = new ArrayList<>(MonitorCenter.this.subDevices.size());
                        List<String> payloadSet = new ArrayList<>(MonitorCenter.this.subDevices.size());

                        // Splits the map into two parallel lists in its iteration order, so
                        // urlList.get(i) pairs with payloadSet.get(i).
                        for (String url : data.keySet()) {
                            urlList.add(url);
                            payloadSet.add(data.get(url));
                        }

                        MonitorCenter.this.host.onListQueried(urlList, payloadSet, false);
                    }
                }
            });
        }
    }

    @Override
    public boolean isAvailable(AdapterType type) {
        // The resolved adapter sets the batch size and is used for every request and for the
        // LocalWifi flag in the callback.
        final AdapterType adapter = this.resolveAdapter(type);

        List<List<String>> batchList = listDeviceIdBatches(adapter);
        for (final List<String> batch : batchList) {

            // Each batch gets a new address from buildAddress, so the stored address field ends up
            // holding the last batch's address. The request also carries 300, the CoapManager port
            // and the local IP from NetworkUtils.
            BatchSubReq req = new BatchSubReq(buildAddress(adapter), (short) 300, CoapManager.getInstance().getPort(), NetworkUtils.getLocalIpAddress(), adapter);
            req.dev_ids = batch;

            DeviceBatchApi batchApi = null;
            if (this.device instanceof DeviceBatchApi) {
                batchApi = (DeviceBatchApi) this.device;
            }
            if (batchApi == null) {
                SpLogger.logWarn("MonitorCt", "Invalid center device!" + this.device);
                continue;
            }
            // Records the send time and marks a command on each id found among the subs before
            // sending; ids not found are skipped.
            sentTime.set(SystemClock.elapsedRealtime());

            for (String deviceId : batch) {
                DeviceMonitor subMonitor = findSubDevice(deviceId);
                if (subMonitor != null) {
                    subMonitor.markCommand();
                }
            }
            batchApi.batchSubscribe(adapter, req, new ResultCallback<List<String>>() {
                @Override
                public void onResultCallback(int resultCode, List<String> failList) {

                    // Reset to -1 on any result. The send time is stored above, before the request
                    // goes out.
                    sentTime.set(-1);

                    // Clears the command marks set before sending, whatever the result.
                    for (String deviceId : batch) {
                        DeviceMonitor subMonitor = findSubDevice(deviceId);
                        if (subMonitor != null) {
                            subMonitor.clearCommandTime();
                        }
                    }

                    // A failure code or a null list reports the whole batch through
                    // onStatusResult; otherwise only failList goes to onStatusUpdate. The flag is
                    // true only for LocalWifi.
                    if (!HttpStatusChecker.isSuccess(resultCode) || failList == null) {
                        MonitorCenter.this.host.onStatusResult(batch, resultCode, AdapterType.LocalWifi.equals(adapter));
                    } else {
                        MonitorCenter.this.host.onStatusUpdate(failList, AdapterType.LocalWifi.equals(adapter));
                    }
                }
            });
        }
        // Returns true once the requests are issued, whatever their outcome and even if batches
        // were skipped.
        return true;
    }

    @Override
    public void setLocalState(DeviceConnectState state) {
        // Applies the state to the center, then copies it to every sub.
        super.setLocalState(state);

        for (DeviceMonitor sub : subDevices) {
            sub.setLocalState(state);
        }

    }
}
