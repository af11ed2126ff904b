/*
 * Callback contract for handling one incoming message, given the session it arrived on.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.session.Session;

public interface MessageHandler {
	void handle(Session session,GpbMessage msg);
}
