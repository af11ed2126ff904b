/*
 * Answers a server-sent HeartBeat with a HeartBeatReply carrying status 200. The request's session
 * id is set both on the outgoing envelope and inside the encoded payload.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbHeartbeatReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public class ServerHeartbeatCloseHandler implements MessageHandler {
	@Override
	public void handle(Session session, GpbMessage response) {
		SpLogger.logDebug("gpb$GpbHandler","deal server heartbeat of close!");
        long sessionId=response.getSessionId();
        // Makes up to three attempts. The return after a successful sendAsync ends the loop, while
        // an exception from encoding or sending is logged and retried. After three failures the
        // method returns without sending.
        for (int i=1;i<=3;i++) {
            try {
                GpbMessage message=new GpbMessage("ezAppApp.HeartBeatReply");
                message.setSessionId(sessionId);
                PbHeartbeatReply reply= new PbHeartbeatReply();
                reply.session_id=sessionId;
                reply.status=200;
                byte[] data= ProtobufCodec.encodeProtobuf(reply);
                message.setGpbData(data);
                SpLogger.logDebug("gpb$GpbHandler","ack to server!");
                GpbLibManager.getInstance().sendAsync(message);
                return;
            } catch (Exception e) {
                SpLogger.logError("gpb$GpbHandler","fail to reply heartbeat msg of close to server!! ex:"+e);
            }
        }
	}
}
