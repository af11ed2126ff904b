/*
 * Contract for the monitor center that keeps Monitorable objects by device id. It starts and stops
 * their querying, heartbeating and event monitoring, pauses or restarts single devices, and
 * adjusts per-device query frequencies. Through its parent interfaces the same object receives
 * each Monitorable's query, heartbeat and subscription results, plus device state, event, online
 * and key callbacks. The three nested listener types are attached per Monitorable.
 */
package com.cydalin.business.center.device;

import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.interfaces.ICoap;
import com.cydalin.core.coap.interfaces.OnDevEventListener;
import com.cydalin.core.coap.interfaces.OnDevOnlineListener;
import com.cydalin.core.coap.interfaces.OnDevStateListener;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.concurrent.ExecutorService;

/**
 * Combining these listener interfaces lets a Monitorable hold one IMonitor reference and report
 * every request outcome to it, as MonitorDevice does through monitorCenter.
 */
public interface IMonitor extends OnQueryingListener, OnHeartbeatingListener, OnSubscribingListener, OnDevStateListener,
        OnDevEventListener, OnDevOnlineListener, ICoap.OnKeyAcquiringListener {
    /**
     * 启动监控服务（包括设备查询、心跳、以及设备上报事件）
     */
    void startMonitor();
    /**
     * 停止监控, 停止消息查询及事件监听
     */
    void stopMonitor();
    /**
     * 设置线程池
     *
     * @param threadPool 线程池
     */
    void setThreadPool(ExecutorService threadPool);

    /**
     * 添加监控对象
     */
    void addMonitorable(Monitorable monitorable);
    /**
     * 移除监控对象
     */
    void removeMonitorable(Monitorable monitorable);
    /**
     * 根据设备id，移除监控对象
     */
    void removeMonitorable(String deviceId);

    /**
     * 清空监控对象
     */
    void clearMonitorables();

    /**
     * 根据设备id，暂停设备监控
     */
    void pauseDeviceMonitorable(String deviceId);

    /**
     * 根据设备id，重启设备监控
     */
    void restartDeviceMonitorable(String deviceId);

    /**
     * 根据设备id，获取监控对象
     */
    Monitorable getMonitorable(String deviceId);

    /**
     * 实时状态监听器
     */
    interface OnRealTimeStateListener {
        void onRealTimeStateUpdated(Monitorable monitor, String state);
    }

    /**
     * 连接状态改变监听器
     */
    interface OnConnectionChangeListener {
        /**
         * The result type is the same Querying.QueryResultType that Monitorable keeps in errType,
         * whose values in this code are Success, ErrNetwork and ErrOthers.
         */
        void onConnectionChanged(Monitorable monitor, DeviceConnectState state, String value,
                                       Querying.QueryResultType resultType);
    }
    /**
     * 设备事件监听器
     */
    interface OnDeviceEventListener {
        void onDeviceEventNotified(Monitorable monitor, CNotification event);
    }

    /**
     * 设置监听器
     */
    void setOnStateChangeListeners(Monitorable monitor, OnRealTimeStateListener listenerRealTime, OnConnectionChangeListener listenerConn, OnDeviceEventListener listenerDevEvent);

    /**
     * 设置状态监听
     */
    void setOnRealTimeStateListener(Monitorable monitor, OnRealTimeStateListener listener);

    /**
     * 设置连接监听
     */
    void setOnConnectionChangeListener(Monitorable monitor, OnConnectionChangeListener listener);

    /**
     * 设置设备事件监听
     */
    void setOnDevEventListener(Monitorable monitor, OnDeviceEventListener listener);
    /**
     * 更新查询频率
     */
    void updateMonitorableFrequecy(String deviceId, Frequency frequencyLocal, Frequency frequencyCloud);
}
