/*
 * Handles a kick-off notice. It decodes the user id and kick flag into a TYPE_CONNECTION
 * StatusEvent, closes the local session, resets the connection, and only then reports the event
 * through onStatusEvent.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbKickOffApp;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public class KickOffAppHandler implements MessageHandler {
	@Override
	public void handle(Session session,GpbMessage response) {
		try {
	        PbKickOffApp msg= new PbKickOffApp();
	        byte[] gpbData = response.getGpbData();
			int len = gpbData.length;
			ProtobufCodec.decodeProtobuf(msg, gpbData, 0, len);
			
	        StatusEvent pack=new StatusEvent();
			pack.setUserid(msg.user_id);
			pack.setType(StatusEvent.TYPE_CONNECTION);
			// map the kick flag to a status code
			switch (msg.kick_flag) {
			// Flag 1 gives 1218, 2 gives 1215 and 3 gives 1213. Any other flag, such as 0, falls
			// to the default and also gives 1215.
			case 1:
				pack.setStatus(1218);
				break;
			case 2:
				pack.setStatus(1215);
				break;
			case 3:
				pack.setStatus(1213);
				break;
			default:
				pack.setStatus(1215);
				break;
			}
			// 本地关闭
			GpbLibManager.getInstance().closeSession();
			// The event goes out only after the session is closed and the connection reset. If
			// either step throws, the catch logs it and no status event is delivered.
			GpbLibManager.getInstance().resetConnection();
			GpbLibManager.getInstance().onStatusEvent(pack);
		}catch (Exception e) {
			SpLogger.logError("gpb$GpbHandler", "KickOffAppHandler:"+e);
		}
	}
}
