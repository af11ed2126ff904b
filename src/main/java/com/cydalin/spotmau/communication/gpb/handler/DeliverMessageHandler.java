/*
 * Decodes a DeliverMessage protobuf payload and rewraps its device id and inner message bytes as a
 * TYPE_DELIVER DeliverMessage, which it pushes to GpbLibManager.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbDeliverMessage;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.bean.DeliverMessage;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public class DeliverMessageHandler implements MessageHandler {
	@Override
	public void handle(Session session,GpbMessage response) {
        try{
            PbDeliverMessage msg = new PbDeliverMessage();
            byte[] gpbData = response.getGpbData();
            int len = gpbData.length;
            // Decodes the whole payload from offset 0. A null payload or a decode failure lands in
            // the catch, which only logs, so the message is dropped and nothing is pushed.
            ProtobufCodec.decodeProtobuf(msg, gpbData, 0, len);
            SpLogger.logDebug("gpb$GpbHandler", "deliverMessage:" + msg.device_id);

            DeliverMessage pack = new DeliverMessage();
            pack.setDeviceId(msg.device_id);
            pack.setBody(msg.message);
            pack.setType(DeliverMessage.TYPE_DELIVER);

            GpbLibManager.getInstance().pushMessage(pack);
        } catch (Exception e) {
            SpLogger.logError("gpb$GpbHandler", "DeliverMessageHandler:" + e);
        }
	}
}
