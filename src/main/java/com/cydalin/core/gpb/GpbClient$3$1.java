/*
 * Receives every event from the bound service and forwards it to the owning GpbClient, reached
 * through the connection. Device status goes through the static handleDeviceStat, while message,
 * push, status and offline-reply events go to the client's matching dispatch or handler methods.
 */
package com.cydalin.core.gpb;

import com.cydalin.core.gpb.bean.DeviceStatEvent;
import com.cydalin.core.gpb.bean.MsgEvent;
import com.cydalin.core.gpb.bean.PushEvent;
import com.cydalin.core.gpb.bean.StatEvent;
import com.cydalin.core.gpb.bean.proto.EzAppApp;

class GpbClient$3$1 implements GpbEventListener {

    final GpbClient$3 connection;

    GpbClient$3$1(GpbClient$3 gpbclient_3) {
        connection = gpbclient_3;
    }

    // 设备状态转换事件 到界面
    @Override
    public void onDeviceStatEvent(DeviceStatEvent statEvent) {
        // The static bridge is needed because dispatchDeviceStat is private.
        GpbClient.handleDeviceStat(connection.client, statEvent);
    }

    // gpb 消息拿去解析分发
    @Override
    public void onMsgEvent(MsgEvent msgEvent) {
        connection.client.dispatchMsgEvent(msgEvent);
    }

    // gpb 消息拿去解析分发
    @Override
    public void onPushEvent(PushEvent pushEvent) {

        connection.client.dispatchPushEvent(pushEvent);
    }

    @Override
    public void onStatEvent(StatEvent statEvent) {

        connection.client.onStatEvent(statEvent);
    }

    @Override
    public void onOfflineReply(EzAppApp.OffLineMessageReply omr) {
        connection.client.dispatchOfflineReply(omr);
    }
}
