/*
 * No-op event callbacks that a session handler overrides. IoProcessor calls messageReceived and
 * exceptionCaught for incoming messages and failures, and IoThread and WriterThread call
 * exceptionCaught with a CloseException when the connection fails.
 */
package com.cydalin.spotmau.communication.gpb.net.handler;

import com.cydalin.spotmau.communication.gpb.net.session.Session;

/**
 * 功能： IO 消息处理适配器
 */

public class IoHandlerAdapter {

    public void sessionIdle(Session session, int status) throws Exception {

    }

    public void messageReceived(Session session, Object message) throws Exception {

    }

    public void exceptionCaught(Session session, Throwable throwable) throws Exception {

    }

    public void messageSent(Session session, Object message) throws Exception {

    }

}
