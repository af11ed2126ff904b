/*
 * Fallback handler that forwards a response's payload and session id to GpbLibManager.pushMessage
 * as a DeliverMessage of type 1, without decoding the payload.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.bean.DeliverMessage;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public class DefaultMessageHandler implements MessageHandler {
	@Override
	public void handle(Session session,GpbMessage response) {
        int type = 1;

		DeliverMessage pack=new DeliverMessage();
		pack.setBody(response.getGpbData());
		pack.setType(type);
		pack.setSessionId(response.getSessionId());
		
		GpbLibManager.getInstance().pushMessage(pack);
	}
}
