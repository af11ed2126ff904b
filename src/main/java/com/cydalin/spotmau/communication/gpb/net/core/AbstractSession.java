/*
 * Base for sessions, holding the codec, the IoHandlerAdapter that receives session events, and a
 * counter that subclasses use to number the sessions they open.
 */
package com.cydalin.spotmau.communication.gpb.net.core;

import com.cydalin.spotmau.communication.gpb.net.handler.IoHandlerAdapter;
import com.cydalin.spotmau.communication.gpb.net.codec.Codec;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能： 抽象会话类
 */
public abstract class AbstractSession implements BaseSession {
    protected Codec context;
    private IoHandlerAdapter handler = new IoHandlerAdapter();
    /**
     * Starts at 0, and ClientSession calls addAndGet(1) for each opened session, so the first id
     * is 1.
     */
    protected AtomicInteger sessionIds = new AtomicInteger(0);

    public IoHandlerAdapter getHandler() {
        return handler;
    }

    /**
     * A null argument is ignored and the current handler kept; since the field starts as a no-op
     * adapter, getHandler never returns null.
     */
    public void setHandler(IoHandlerAdapter handlerAdapter) {
        if (handlerAdapter == null) {
            return;
        }
        this.handler = handlerAdapter;
    }
}
