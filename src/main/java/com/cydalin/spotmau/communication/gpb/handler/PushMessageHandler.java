/*
 * Handles server push notifications. It decodes the push, hands a TYPE_PUSH_NOTIFY
 * PushNotifyMessage with user, session and text body to GpbLibManager.pushResult, and then replies
 * with a PushMessageReply carrying the same session_id.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbPushMessage;
import com.cydalin.core.gpb.jni.PbPushMessageReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.bean.PushNotifyMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public class PushMessageHandler implements MessageHandler {
	@Override
    public void handle(Session session,GpbMessage response) {
        try{
            byte[] gpbData = response.getGpbData();
            PbPushMessage msg = new PbPushMessage(); 
            ProtobufCodec.decodeProtobuf(msg,gpbData, 0, gpbData.length);
            SpLogger.logDebug("gpb$GpbHandler", "pushMessage:" + msg.push_id);
              
            PushNotifyMessage pack = new PushNotifyMessage();
            pack.setType(PushNotifyMessage.TYPE_PUSH_NOTIFY);
            pack.setUserid(msg.user_id);
            pack.setSessionId(msg.session_id);
            // The charset-name String constructor can throw UnsupportedEncodingException, which
            // the catch logs before anything is pushed.
            pack.setBody(new String(msg.message, "UTF-8"));
            
            // The notification is delivered before the reply is built, so a failure to encode or
            // send the reply still leaves it delivered. A decode failure above produces neither.
            GpbLibManager.getInstance().pushResult(pack);
            
            GpbMessage sendMsg=new GpbMessage("ezAppApp.PushMessageReply");
            PbPushMessageReply ack= new PbPushMessageReply();
            ack.session_id=msg.session_id;
            byte[] data= ProtobufCodec.encodeProtobuf(ack);
            sendMsg.setGpbData(data);
            GpbLibManager.getInstance().sendAsync(sendMsg);
              
        } catch (Exception e) {
            SpLogger.logError("gpb$GpbHandler", "PushMessageHandler"+e);
        }
    }
}
