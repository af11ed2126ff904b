/*
 * Runs one SslSession's reader and writer threads and hands incoming messages to the client
 * session's handler. initialize must come first: it builds both daemon threads around the channel,
 * and start then launches them once, guarded by the running flag. shutdown stops both threads and,
 * when given an exception, first reports it to the handler wrapped in a ProcessedException.
 * dispatch posts each incoming message as a task to GpbLibManager, so the handler runs outside the
 * reader thread.
 */
package com.cydalin.spotmau.communication.gpb.net.processor;

import android.util.Log;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.communitcation.exception.ProcessedException;
import com.cydalin.spotmau.communication.gpb.net.core.ClientSession;
import com.cydalin.spotmau.communication.gpb.net.session.SslSession;

/**
 * 功能： IO 处理器
 */
public class IoProcessor {
    private String tag = "gpb$IoProcessor";
    protected SslSession channel;
    private ClientSession session;
    private ReaderThread reader;
    private WriterThread writer;
    private boolean running;

    public IoProcessor(ClientSession session) {
        this.session = session;
    }

    public ClientSession getSession() {
        return session;
    }

    /**
     * Calling start before initialize fails on the null reader. A Thread cannot be started twice,
     * so a restart after shutdown needs a fresh initialize first.
     */
    public synchronized void start() throws Exception {
        Log.d(tag, "startupProcessor:isStart=" + running);
        if (!running) {
            reader.start();
            writer.start();
            running = true;
        }
    }

    public void initialize(SslSession channel) throws Exception {
        this.channel = channel;
        this.reader = new ReaderThread(this.channel, this);
        this.writer = new WriterThread(this.channel, this);
        reader.setDaemon(true);
        writer.setDaemon(true);
    }

    /**
     * Does nothing unless running, so an exception is reported at most once per start. A null
     * exception stops the threads without notifying the handler.
     */
    public synchronized void shutdown(Exception e) throws Exception {
        if (running) {
            if (e != null) {
                SpLogger.logError(tag,"发生异常关闭处理器!" + e.getMessage());
                getSession().getHandler().exceptionCaught(channel, new ProcessedException(e));
            }
            if (reader != null) {
                reader.terminate();
            }
            if (writer != null) {
                writer.terminate();
            }
            running = false;
        }
    }

    /**
     * Forwards to ReaderThread.onAttach, which has an empty body.
     */
    public void attachChannel(SslSession channel) throws Exception {
        if (reader != null) {
            reader.onAttach(channel);
        }
    }

    public void dispatch(SslSession channel, Object o) throws ProcessedException {
        GpbLibManager.getInstance().post(new DispatchTask(channel, o));
    }


    private class DispatchTask extends Thread {
        private SslSession channel;
        private Object message;

        public DispatchTask(SslSession channel, Object message) {
            this.channel = channel;
            this.message = message;
        }

        @Override
        public void run() {
            try {
                session.getHandler().messageReceived(channel, message);
            } catch (Exception e) {
                try {
                    SpLogger.logError(tag,"处理任务出错!" + e);
                    session.getHandler().exceptionCaught(channel, e);
                } catch (Exception inner) {
                    SpLogger.logError(inner.getMessage());
                }
            }
        }
    }
}
