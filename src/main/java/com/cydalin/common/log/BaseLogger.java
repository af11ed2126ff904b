/*
 * Log sink base that hands output to one background thread: each level method wraps its call in a
 * record on an unbounded queue, and the writer thread takes records one at a time, formats them
 * and passes the text to the subclass's write. This class calls the subclass's open, write and
 * close only from that thread, in that order. start must run before anything is written;
 * restarting first stops and joins the previous thread.
 */
package com.cydalin.common.log;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseLogger implements LogSink {
    /**
     * Capacity Integer.MAX_VALUE makes the queue effectively unbounded, so enqueue never blocks
     * the caller.
     */
    private final BlockingQueue<LogRecord> queue
            = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    private LogWriterThread writer;
    /**
     * Thread already told to stop that may still be finishing; restartWriter joins it before
     * starting a new one.
     */
    private LogWriterThread stopped;

    private void restartWriter() {
        if (writer != null) {
            stop();
        }
        // Joining keeps two writer threads from running open, write and close on the same subclass
        // state at once.
        if (stopped != null) {
            try {
                stopped.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on without waiting any longer.
                Thread.currentThread().interrupt();
            }
            stopped = null;
        }

        writer = new LogWriterThread();
        writer.start();
    }

    public void start() {
        restartWriter();
    }

    public void debug(final String tag, final String message) {
        enqueue(1, tag, message);
    }

    public void stop() {
        if (writer != null) {
            // running must be cleared before the interrupt: take throws, and the loop exits only
            // if it then sees running false, otherwise it would block in take again.
            writer.running = false;
            writer.interrupt();
            stopped = writer;
        }

        writer = null;
    }

    public void info(final String tag, final String message) {
        enqueue(2, tag, message);
    }

    public void verbose(final String tag, final String message) {
        enqueue(0, tag, message);
    }

    public void warn(final String tag, final String message) {
        enqueue(3, tag, message);
    }

    @Override
    public void flush() {

    }

    private void enqueue(int level, String tag, String message) {
        try {
            LogRecord logRecord = new LogRecord(level, tag, message);
            queue.add(logRecord);
        } catch (Exception e) {
            Log.e("SpLogger", e + " when add");
        }
    }

    public void error(final String tag, final String message) {
        enqueue(4, tag, message);
    }

    protected abstract void write(String content);
    protected abstract void open();
    protected abstract void close();

    private class LogWriterThread
            extends Thread {
        public volatile boolean running = true;

        public LogWriterThread() {

        }

        public void run() {
            open();

            while (running) {
                try {
                    LogRecord logRecord = queue.take();
                    write(logRecord.toString());
                } catch (Exception e) {
                    // Failures while still running, including exceptions from write, are dropped
                    // and the loop goes on.
                    if (running) {
                        continue;
                    }
                    break;
                }
            }
            // Records still queued when the thread stops are discarded unwritten.
            queue.clear();
            close();
        }
    }

    private static class LogRecord {
        private int level;
        private String tag;
        private String message;
        public LogRecord(int level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
        }
        @Override
        public String toString() {
            return SpLogger.getConfig()
                    .formatLine(level, tag, message);
        }
    }
}
