/*
 * Shared loop for the reader and writer threads: while the running flag holds, it calls the
 * subclass's process, which handles one unit of IO per call. A SocketException closes the channel,
 * reports a CloseException to the client session's handler and ends the thread. Any other
 * exception is logged, and the loop retries after 200 ms. terminate clears the flag and interrupts
 * the thread to stop it from another thread.
 */
package com.cydalin.spotmau.communication.gpb.net.processor;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.communitcation.exception.CloseException;
import com.cydalin.spotmau.communication.gpb.net.session.SslSession;

import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能： IO 线程
 */
public abstract class IoThread extends Thread {
    private String tag = "gpb$Processor";
    protected IoProcessor processor;
    protected SslSession channel;
    /**
     * Atomic so that a flag cleared by terminate on another thread is seen by this loop.
     */
    protected AtomicBoolean running;

    public IoThread(SslSession channel, IoProcessor processor, String name) {
        super(name);
        running = new AtomicBoolean();
        running.set(true);
        this.channel = channel;
        this.processor = processor;
    }

    public void terminate() throws Exception {
        running.set(false);
        this.interrupt(); // 尝试中断线程任务
    }

    @Override
    public void run() {
        SpLogger.logDebug(tag,"thread name:" + currentThread().getName() + " run:live=" + running);
        while (running.get()) {
            try {
                if (null != channel) {
                    process();
                } else {
                    running.set(false);
                    try {
                        channel.close();
                    } catch (Exception exp) {
                        SpLogger.logError(exp.getMessage());
                    }
                    SpLogger.logError(tag,"io session is null!");
                    break;
                }
            } catch (SocketException cse) {
                try {
                    SpLogger.logDebug(tag,"Process socketException ioSession close cse:" + cse.getMessage());
                    channel.close(); // 关闭通道
                    processor.getSession().getHandler().exceptionCaught(channel, new CloseException(cse));
                } catch (Exception exp) {
                    SpLogger.logError(exp.getMessage());
                }
                SpLogger.logError(tag,"cse:" + cse.toString());
                break;
            } catch (Exception e) {
                SpLogger.logError(tag,e.toString());
                try {
                    // An interrupt during this pause is swallowed, but terminate has already
                    // cleared the flag, so the loop check still ends the thread.
                    Thread.sleep(200);
                } catch (InterruptedException exp) {

                }
            }
        }
    }

    public abstract void process() throws Exception;
}
