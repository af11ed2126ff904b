/*
 * Single callback target between channels and device monitors. It combines the query, heartbeat
 * and status listeners, the CoAP event, notify, reply and status listeners, and the CoAP result
 * handler. Its nested interfaces carry monitor-level events outward: named and plain attribute
 * changes, raw packets with or without their target monitor, and connection state with a message
 * and query result. MonitorCallbacks bundles all five.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import com.cydalin.spotmau.coredev.coap.callback.CoapListener;
import com.cydalin.spotmau.coredev.coap.callback.OnEventListener;
import com.cydalin.spotmau.coredev.coap.callback.OnNotifyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnStatusListener;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.List;

/**
 * 用于将通道和设备监听器进行隔离
 */
public interface MonitorHost extends Querying.QueryListener, Heartbeat.HeartbeatListener, DeviceStatusControl.StatusListener,
        OnEventListener, OnNotifyListener, OnReplyListener, OnStatusListener, CoapListener.ResultHandler {
    /**
     * 命名属性发生改变
     */
    interface NamedAttributeListener {
        void onNamedAttributes(DeviceMonitor monitor, String name, List<String> tags);
    }

    interface AttributeListener {
        void onAttributesChanged(DeviceMonitor monitor, List<String> tags);
    }

    /**
     * 用于通知包监听器
     */
    interface PacketListener {
        void onPacket(CoapMessage msg);
    }

    /**
     * Like PacketListener, but also passes the monitor the packet belongs to.
     */
    interface PacketTargetListener {
        void onTargetPacket(DeviceMonitor monitor, CoapMessage msg);
    }

    /**
     * 联通状态监听
     */
    interface ConnectStateListener {
        /**
         * 连接状态改变
         *
         * @param monitor 监听器
         * @param state   连接状态
         * @param message 提示信息，用于展现连接错误
         */
        void onConnectState(DeviceMonitor monitor, DeviceConnectState state, String message, Querying.QueryResultType resultType);
    }

    /**
     * 用于多个回调集合体
     */
    interface MonitorCallbacks extends ConnectStateListener, NamedAttributeListener,
            PacketListener, PacketTargetListener, AttributeListener {
    }
}
