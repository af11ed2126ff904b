/*
 * Handles spAsynMsg.Message envelopes. It decodes the header and body, then delivers the body
 * bytes as a TYPE_DELIVER DeliverMessage, with the header's from field as the device id. For GPB
 * content it also decodes the body as an async response, only to log its status fields.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbAsyncMessage;
import com.cydalin.core.gpb.jni.PbAsyncResponseBody;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.api.ContentType;
import com.cydalin.spotmau.communication.gpb.bean.DeliverMessage;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public class PassMessageHandler implements MessageHandler {
	@Override
	public void handle(Session session,GpbMessage response) {
        try{
            PbAsyncMessage msg = new PbAsyncMessage();
            byte[] gpbData = response.getGpbData();
            int len = gpbData.length;
            ProtobufCodec.decodeProtobuf(msg, gpbData, 0, len);
            SpLogger.logDebug("gpb$GpbHandler", "gpb#passMessage reply=" + msg.header);
            // This second decode only feeds the log, and the original encoded body is forwarded
            // either way. A failure here still skips delivery, because it shares the try with the
            // push below.
            if (ContentType.GPB.code == msg.header.content_type) {
                PbAsyncResponseBody responseBody = new PbAsyncResponseBody();
                ProtobufCodec.decodeProtobuf(responseBody, msg.body, 0, msg.body.length);
                SpLogger.logDebug("gpb$GpbHandler", "gpb#passMessage status:" + responseBody.status + " | " + responseBody.detail_errcode
                        + ", msg=" + responseBody.msg+", type="+responseBody.gpb_type);
            }
            DeliverMessage pack = new DeliverMessage();
            pack.setDeviceId(msg.header.from);
            pack.setBody(msg.body);
            pack.setType(DeliverMessage.TYPE_DELIVER);
            GpbLibManager.getInstance().pushMessage(pack);
        } catch (Exception e) {
            SpLogger.logError("gpb$GpbHandler", "DeliverMessageHandler:" + e);
        }
	}
}
