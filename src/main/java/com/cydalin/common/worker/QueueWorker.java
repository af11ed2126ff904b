package com.cydalin.common.worker;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A thread that takes items from its queue one by one and hands each to onProcess, until it is
 * stopped or onProcess returns false. onStart runs first on the thread (false ends it at once),
 * onStop last.
 */
public abstract class QueueWorker<T> extends Thread {
    private final BlockingQueue<T> queue;
    private volatile boolean running;

    public QueueWorker(String name, BlockingQueue<T> queue) {
        super(name);
        this.queue = queue;
    }

    /**
     * Runs on the worker thread before the first item; false ends the worker.
     */
    protected boolean onStart() {
        return true;
    }

    /**
     * Runs on the worker thread when it ends.
     */
    protected void onStop() {
    }

    /**
     * Handles one item; false ends the worker.
     */
    protected abstract boolean onProcess(T item);

    public void startWorker() {
        running = true;
        start();
    }

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    /**
     * Asks the worker to end; items still queued are dropped.
     */
    public void stopWorker() {
        running = false;
        interrupt();
    }

    public void shutdown() {
        stopWorker();
    }

    public void awaitStop() throws InterruptedException {
        join();
    }

    /**
     * Queues the item; false when the queue is full or the worker has stopped.
     */
    public boolean enqueue(T item) {
        return running && queue.offer(item);
    }

    /**
     * Queues the item, waiting up to the timeout for room.
     */
    public boolean enqueue(T item, long timeout, TimeUnit unit) {
        if (!running) {
            return false;
        }
        try {
            return queue.offer(item, timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public int queueSize() {
        return queue.size();
    }

    public int pendingCount() {
        return queue.size();
    }

    @Override
    public void run() {
        try {
            if (!onStart()) {
                return;
            }
            while (running) {
                T item;
                try {
                    item = queue.take();
                } catch (InterruptedException e) {
                    break;
                }
                if (!onProcess(item)) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            Log.e(getName(), "worker failed: " + e);
        } finally {
            running = false;
            queue.clear();
            onStop();
        }
    }
}
