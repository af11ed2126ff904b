/*
 * Passes a server login reply unchanged to GpbLibManager.onResponse, logging and swallowing any
 * exception so that none reaches the caller.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public class ServLoginReplyHandler implements MessageHandler {
	@Override
	public void handle(Session session,GpbMessage response) {
		try {
			GpbLibManager.getInstance().onResponse(response);
		} catch (Exception e) {
	    	SpLogger.logError("gpb$GpbHandler", "ServLoginReplyHandler"+e);
	    }
	}
}
