/*
 * Runs one worker thread that takes packets from an unbounded blocking queue in arrival order and
 * hands each to the subclass's handle. Producers may call enqueue from any thread. start creates a
 * worker only if none is alive. stop interrupts the worker, which then runs onStopped on its own
 * thread.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.core.p2p.protocol.IPCPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class MessageQueue {

  private String threadName;

  BlockingQueue<IPCPacket> queue;

  public MessageQueue(String threadName) {
    this.threadName = threadName;
    queue = new LinkedBlockingDeque<>();
  }

  public void enqueue(IPCPacket packet) {
    queue.add(packet);
  }

  /**
   * Same as enqueue, but serialised on this object's monitor.
   */
  public synchronized void enqueueSync(IPCPacket packet) {
    queue.add(packet);
  }

  public void stop() {
    if (thread != null) {
      thread.interrupt();
    }
  }

  private Thread thread;

  protected void onStopped() {
  }

  protected void onStarted() {
  }

  public void start() {

    if (thread == null || !thread.isAlive()) {
      thread = new Thread(threadName) {
        public void run() {
          onStarted();
          // An interrupt during handle ends the loop at this check, and one during take ends it
          // through the catch. Packets still queued are left unhandled.
          while (!isInterrupted()) {
            IPCPacket packet;
            try {
              packet = queue.take();
            } catch (InterruptedException e) {
              break;
            }
            if( packet != null ) {
              handle(packet);
            }else{
              try {
                throw new Exception("packet is null ============ error");
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
          onStopped();
        }
      };
      thread.start();
    }
  }

  public abstract void handle(IPCPacket packet);
}
