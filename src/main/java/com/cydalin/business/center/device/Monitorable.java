/*
 * Per-device monitoring state shared with the subclasses that query, heartbeat and subscribe. It
 * holds the device, the monitor that receives results, softly held listeners, the frequencies in
 * force, the local-enable flag, the subscription channel, session ids and error counters. The
 * update methods recompute channel and frequency fields from the device's channel states, its
 * product id and whether CoapProxy holds a secure key for it. The error methods sort codes into
 * network or other failures, and determineOffline turns the counts into an offline decision.
 */
package com.cydalin.business.center.device;

import com.cydalin.business.device.interfaces.Heartbeating;
import com.cydalin.business.device.interfaces.IDeviceSubscribing;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.core.hal.bean.RemoteChannel;
import com.cydalin.core.hal.util.DeviceUtils;

import java.lang.ref.SoftReference;

public abstract class Monitorable implements Querying,
        Heartbeating, IDeviceSubscribing {
    private final static String TAG = "MonitorCt";

    // 设备
    public Device dev;
    /**
     * Receives the outcomes of requests made by subclasses, for example through MonitorDevice's
     * callbacks.
     */
    public IMonitor monitorCenter;

    // 回调监听
    // 端上控制实时状态更新
    public SoftReference<IMonitor.OnRealTimeStateListener> srRealTimeListener;
    // 端上控制连接信息更新
    public SoftReference<IMonitor.OnConnectionChangeListener> srConListener;
    // 端上控制设备事件
    public SoftReference<IMonitor.OnDeviceEventListener> srDevEventListener;

    private Object mTag;
    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    // 查询、心跳频率
    public Frequency frequencyLocal = Frequency.Medium;
    /**
     * frequencyLocal and frequencyCloud are the configured rates; updateQueryFrequency copies one
     * of them into curfrequencyQuery depending on the chosen channel.
     */
    public Frequency frequencyCloud = Frequency.Medium;
    // current valid frequency
    public Frequency curfrequencyQuery = Frequency.Medium;
    /**
     * Starts at XLow. It moves to High while the local link is Waiting, or to Silence when local
     * access is off.
     */
    public Frequency curfrequencyHb = Frequency.XLow;

    public Frequency curfrequencySub = Frequency.XXLow;

    public boolean isPause = false;

    //enable status
    public boolean isLocalEnable;

    /**
     * Starts at Remote; updateSubscribeAdapterType switches it to LocalWifi only while the local
     * link is Connected and a secure key is held. MonitorDevice uses it in place of Auto.
     */
    public AdapterType subAdapterType = AdapterType.Remote;

    //订阅时的会话id
    public String seesionIdLocal;
    /**
     * Set when a subscription starts and reused by that channel's unsubscribe; nothing here clears
     * them.
     */
    public String seesionIdRemote;

    //jsState 对应的错误值
    public String jsState;

    // 查询失败返回的错误值
    public Querying.QueryResultType errType = Querying.QueryResultType.Success;
    /**
     * Cleared by both reset methods. errType is likewise shared by local and cloud tracking, so
     * the latest error from either side overwrites it.
     */
    public int fatalDev = 0;
    //本地查询错误次数记录
    public int errNetLocal = 0;
    public int errOthersLocal = 0;
    //远程查询错误次数记录
    public int errNetCloud = 0;
    public int errOthersCloud = 0;

    /**
     * isLocalEnable is computed once here, and only updateLocalEnable refreshes it later. The
     * device must be non-null, since dev.id is read for logging.
     */
    public Monitorable(IMonitor mc, Device device) {
        this.monitorCenter = mc;
        this.dev = device;
        isLocalEnable = DeviceUtils.isDeviceLocalEnable(dev);
        LogUtils.d(TAG, "dev#" + dev.id + "-locable:" + isLocalEnable);
    }

    public abstract String getUniqueId();

    public void prepare() {
        prepareLocalDevice();
        prepareCloudDevice();
    }

    /**
     * Writes only if the device has a local channel; otherwise the new state is dropped.
     */
    public void setLocalDeviceConnectState(DeviceConnectState newState) {
        LocalChannel localChannel = dev.getLocalChannel();
        if (localChannel != null) {
            localChannel.setDeviceConnectState(newState);
        }
    }

    public void setCloudDeviceConnectState(DeviceConnectState newState) {
        RemoteChannel remoteChannel = dev.getRemoteChannel();
        if (remoteChannel != null) {
            remoteChannel.setDeviceConnectState(newState);
        }
    }

    // 重置本地错误跟踪
    public void resetLocalErrCodes() {
        // Also clears fatalDev and errType, which the cloud side shares, so a local reset also
        // resets the cloud error type.
        fatalDev = 0;
        errNetLocal = 0;
        errOthersLocal = 0;
        errType = Querying.QueryResultType.Success;
    }

    // 重置远程错误跟踪
    public void resetCloudErrCodes() {
        fatalDev = 0;
        errNetCloud = 0;
        errOthersCloud = 0;
        errType = Querying.QueryResultType.Success;
    }

    /**
     * update the local enable flag, and return status.
     *
     * @return true if status has been changed
     */
    public boolean updateLocalEnable() {
        boolean isOnEthernet = DeviceUtils.isDeviceOnEthernet(dev.getLocalChannel());
        return updateLocalEnable(isOnEthernet);
    }

    /**
     * Writes only on a change, so true means the flag flipped, for example from false to true once
     * DeviceUtils reports the device as local-enabled.
     */
    public boolean updateLocalEnable(boolean isOnEthernet) {
        boolean newValue = DeviceUtils.isDeviceLocalEnable(dev, isOnEthernet);
        boolean changed;
        if (newValue == isLocalEnable) {
            changed = false;
        } else {
            isLocalEnable = newValue;
            LogUtils.d(TAG, "change islocal enable#" + dev.id + "-" + isLocalEnable);
            changed = true;
        }
        return changed;
    }

    /**
     * 更新订阅方式
     *
     * @return true if changed
     */
    public boolean updateSubscribeAdapterType() {
        AdapterType tAdapterType;
        // LocalWifi needs both a Connected local state and a secure key for the device; if either
        // is missing, Remote is chosen.
        if (DeviceConnectState.Connected.equals(getLocalConncetState(dev)) &&
                CoapProxy.getInstance().hasSecureKey(dev.id)) {
            tAdapterType = AdapterType.LocalWifi;
        } else {
            tAdapterType = AdapterType.Remote;
        }
        boolean changed;
        if (tAdapterType.equals(subAdapterType)) {
            changed = false;
        } else {
            subAdapterType = tAdapterType;
            changed = true;
        }
        return changed;
    }

    //更新查询和心跳频率
    public void updateAllFrequency() {
        updateQueryFrequency();
        updateLocalHBFrequency();
    }

    //更新查询频率
    public void updateQueryFrequency() {
        LogUtils.d(TAG, "update query#" + dev.id + "-state-" + jsState + "-" + curfrequencyQuery);
        // IPCNeo devices are never queried, whatever the channel.
        if(dev.productId == ProductType.IPCNeo.id){
            curfrequencyQuery = Frequency.Silence;
        }else{
            // Example: remote connected, jsState null, secure key held and local Connected give
            // LocalWifi, so curfrequencyQuery becomes frequencyLocal. The same device with local
            // Disconnected uses frequencyCloud.
            switch (determineValidAdapterType()) {
                case None:
                    curfrequencyQuery = Frequency.Silence;
                    LogUtils.d(TAG, dev.id + ", change query to silence !");
                    break;
                case LocalWifi:
                    curfrequencyQuery = frequencyLocal;
                    break;
                case Remote:
                    curfrequencyQuery = frequencyCloud;
                    break;
            }
            LogUtils.d(TAG, "changed query to #" + dev.id + ", change to freq:" + curfrequencyQuery);
        }
    }

    //更新本地心跳频率
    public void updateLocalHBFrequency() {
        LogUtils.d(TAG, "update hb#" + dev.id + "-freq=" + curfrequencyHb);
        // Only the Waiting local state speeds heartbeats up to High; every other state falls back
        // to XLow.
        if (isLocalEnable && dev.productId != ProductType.IPCNeo.id) {
            switch (dev.getDeviceConnectState(AdapterType.LocalWifi)) {
                case Waiting:
                    curfrequencyHb = Frequency.High;
                    break;
                default:
                    curfrequencyHb = Frequency.XLow;
                    break;
            }
        } else {
            curfrequencyHb = Frequency.Silence;
        }
        LogUtils.i(TAG, "changed loc hb#" + dev.id + " freq to " + curfrequencyHb);
    }

    public void updateSubFrequency(Frequency freq) {
        curfrequencySub = freq;
        LogUtils.d(TAG, "changed subscribe to #" + dev.id + ", change to freq:" + curfrequencySub);
    }

    public DeviceConnectState getConnectState() {
        return getCloudConnectState(dev);
    }

    /**
     * 打印连接状态
     */
    public void printConnectState() {
        DeviceConnectState stateLoc = getLocalConncetState();
        DeviceConnectState stateCloud = getCloudConnectState();
        LogUtils.d(TAG, "con state#" + dev.id + "-" + stateLoc + "-" + stateCloud);
    }

    public DeviceConnectState getLocalConncetState() {
        return getLocalConncetState(dev);
    }

    public DeviceConnectState getCloudConnectState() {
        return getCloudConnectState(dev);
    }

    /**
     * A device without a local channel counts as Disconnected rather than null, so callers can
     * compare states without null checks; getCloudConnectState follows the same rule.
     */
    public static DeviceConnectState getLocalConncetState(Device device) {
        DeviceConnectState conState;
        LocalChannel localChannel = device.getLocalChannel();
        if (localChannel == null) {
            conState = DeviceConnectState.Disconnected;
        } else {
            conState = localChannel.getDeviceConnectState();
        }
        return conState;
    }

    public static DeviceConnectState getCloudConnectState(Device device) {
        DeviceConnectState conState;
        RemoteChannel remoteChannel = device.getRemoteChannel();
        if (remoteChannel == null) {
            conState = DeviceConnectState.Disconnected;
        } else {
            conState = remoteChannel.getDeviceConnectState();
        }
        return conState;
    }

    /**
     * 通知本地查询错误
     */
    public void notifyLocalErrFound(int errCode) {
        // Codes 1000 to 2000 inclusive count as network errors, so 1500 bumps errNetLocal, while
        // 404 bumps errOthersLocal.
        if (errCode >= 1000 && errCode <= 2000) {
            errNetLocal++;
            errType = Querying.QueryResultType.ErrNetwork;
        } else {
            errOthersLocal++;
            errType = Querying.QueryResultType.ErrOthers;
        }
    }

    /**
     * 通知远程会话错误
     */
    public void notifyCloudErrFound(int errCode) {
        if (errCode >= 1000 && errCode <= 2000) {
            errNetCloud++;
            errType = Querying.QueryResultType.ErrNetwork;
        } else {
            errOthersCloud++;
            errType = Querying.QueryResultType.ErrOthers;
        }
    }

    /**
     * Offline once the two counts total three or more: 2 network plus 1 other returns true, and 1
     * plus 1 returns false.
     */
    public boolean determineOffline(int errNet, int errOthers) {
        return (errNet + errOthers) >= 3;
    }

    @Override
    public String toString() {
        return dev == null ? "dev-NUll" :
                ("dev#" + dev.id + ", query:" + curfrequencyQuery + ", hb:" + curfrequencyHb + ", sub" + curfrequencySub);
    }

    /**
     * 支持的通道，查询消息处理
     */
    protected AdapterType determineValidAdapterType() {
        // A down remote link yields None even if the local link is up, so the local channel is
        // used only while the cloud link is also connected.
        if (!dev.isRemoteConnected()) {
            return AdapterType.None;
        }
        if (jsState != null) {
            return AdapterType.None;
        }
        AdapterType res = AdapterType.None;
        // wifi是否支持加密协议，走远程
        if (!CoapProxy.getInstance().hasSecureKey(dev.id)) {
            // Without a secure key for this device, the remote channel is chosen whatever the
            // local state.
            return AdapterType.Remote;
        }
        DeviceConnectState stateLocal = getLocalConncetState(dev);
        // Only Connected selects LocalWifi; Waiting, Disconnected and other states fall back to
        // Remote.
        switch (stateLocal) {
            case Connected:
                res = AdapterType.LocalWifi;
                break;
            default:
                res = AdapterType.Remote;
                break;
        }
        return res;
    }

    private void prepareLocalDevice() {
    }

    private void prepareCloudDevice() {
    }
}
