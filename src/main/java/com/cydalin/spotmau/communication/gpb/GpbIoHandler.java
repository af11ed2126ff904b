/*
 * Routes decoded messages and session events for the current connection. Each callback first
 * compares the session with the one GpbLibManager holds and ignores events from a replaced
 * session. Received messages go to a handler taken from HandlerRegistry, chosen by protocol
 * version or message type name. An exception on the live session reports the connection as closed
 * and, when the device has network, schedules a relogin.
 */
package com.cydalin.spotmau.communication.gpb;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.handler.HandlerRegistry;
import com.cydalin.spotmau.communication.gpb.handler.MessageHandler;
import com.cydalin.spotmau.communication.gpb.net.handler.IoHandlerAdapter;
import com.cydalin.spotmau.communication.gpb.net.session.Session;
import com.cydalin.spotmau.main.App;

public class GpbIoHandler extends IoHandlerAdapter {

    @Override
    public void messageReceived(Session session, Object message) throws Exception {
        // The identity check drops late traffic from an older connection that is still delivering
        // events after a new session has replaced it.
        if (session != GpbLibManager.getInstance().getSession()) {
            SpLogger.logDebug("gpb$GpbIoHandler", "session已经变更!");
            return;
        }
        GpbMessage request = (GpbMessage) message;
        MessageHandler gh = null;
        // Version 3 messages always go to the default handler, whatever their type name.
        if (3 == request.getProtocol_ver()) {
            gh = HandlerRegistry.getInstance().createDefaultHandler();
        } else {
            gh =  HandlerRegistry.getInstance().createHandler(request.getGpbTypeName());
        }
        // A message with no registered handler is dropped without logging.
        if (gh == null) return;
        SpLogger.logDebug("gpb$GpbIoHandler", "messageReceived: gh=" + gh.getClass().getName());
        gh.handle(session, request);
    }

    @Override
    public void messageSent(Session session, Object message) throws Exception {
        // This log runs before the session check, so messages sent on a stale session are logged
        // too.
        SpLogger.logDebug("gpb$GpbIoHandler", "messageSent:" + message.toString());
        if (session != GpbLibManager.getInstance().getSession()) {
            SpLogger.logDebug("gpb$GpbIoHandler", "session已经变更!");
            return;
        }
        super.messageSent(session, message);
    }

    @Override
    public void exceptionCaught(Session session, Throwable cause) throws Exception {
        if (session != GpbLibManager.getInstance().getSession()) {
            SpLogger.logDebug("gpb$GpbIoHandler", "session已经变更!");
            return;
        }
        // The closed notice is posted whether or not a relogin follows, so listeners hear about
        // the drop even without network.
        GpbLibManager.getInstance().postConnectionClosed();
        // on exception relogin
        if (NetworkUtils.isNetworkConnected(App.getInstance().getAppContext())) {

            SpLogger.logDebug("gpb$GpbIoHandler",
                    "session processor catch exception do relogin ERR=" + cause);
            // The relogin is keyed to the failing session's id and waits 1000 ms.
            GpbLibManager.getInstance().scheduleReloginAfter(session.getSessionId(), 1000L);
        }
    }
}
