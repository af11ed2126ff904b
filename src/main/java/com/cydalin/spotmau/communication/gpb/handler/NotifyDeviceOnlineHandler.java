/*
 * Handles a server notice of a device status change. It decodes the notice, pushes a
 * TYPE_NOTIFY_STATUS DeviceStatusEvent to GpbLibManager, and then acknowledges the notice to the
 * server. A failure at any step is logged and stops the steps after it.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbNotifyDeviceOnline;
import com.cydalin.core.gpb.jni.PbNotifyDeviceOnlineAck;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.bean.DeviceStatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

/**
 * PbNotifyDeviceOnline
 * PbNotifyDeviceOnlineAck
 */
public class NotifyDeviceOnlineHandler implements MessageHandler {
    @Override
    public void handle(Session session, GpbMessage response) {
        try{
            SpLogger.logDebug("gpb$GpbHandler", "Received msg:NotifyDeviceOnline");
            PbNotifyDeviceOnline msg = new PbNotifyDeviceOnline();
            byte[] gpbData = response.getGpbData();
            int len = gpbData.length;
            // A decode error skips both the status push and the acknowledgement, since both come
            // later in the same try.
            ProtobufCodec.decodeProtobuf(msg, gpbData, 0, len);

            DeviceStatusEvent statusEvent = new DeviceStatusEvent();
            statusEvent.setDevId(msg.device_id);
            statusEvent.setUserid(msg.user_id);
            statusEvent.setType(DeviceStatusEvent.TYPE_NOTIFY_STATUS);
            // The device status code is copied as-is, with no range check.
            statusEvent.setStatus(msg.device_status);
            //通知apk设备状态更新
            GpbLibManager.getInstance().pushStatus(statusEvent);
            //回复给server online状态消息已收到
            sendOnlineAck(msg);
        } catch (Exception e) {
            SpLogger.logError("gpb$GpbHandler", "NotifyDeviceOnlineHandler:" + e);
        }
    }

    /**
     * 回复给server online状态消息已收到
     * @param msg
     * @throws ProtobufException
     */
    private void sendOnlineAck(PbNotifyDeviceOnline msg) throws ProtobufException {
        // The ack reuses the notice's session_id. An encoding error propagates as
        // ProtobufException to handle, whose catch logs it after the status has already been
        // pushed.
        GpbMessage sendMsg=new GpbMessage("ezAppApp.NotifyDeviceOnlineAck");
        PbNotifyDeviceOnlineAck ack= new PbNotifyDeviceOnlineAck();
        ack.session_id=msg.session_id;
        byte[] data= ProtobufCodec.encodeProtobuf(ack);
        sendMsg.setGpbData(data);
        GpbLibManager.getInstance().sendAsync(sendMsg);
    }
}
