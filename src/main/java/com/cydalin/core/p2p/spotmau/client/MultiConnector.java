/*
 * Races several staggered connection attempts to one host and keeps the first session id above
 * zero. Each attempt runs on its own thread and reports to onResult. onResult records the winner,
 * closes sessions that succeed later and counts down a latch that connectMulti waits on.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.jni.P2PClientJni;

import java.util.concurrent.CountDownLatch;

public class MultiConnector {

  private P2PClientJni jni;
  private volatile int sessionId = -1;

  public MultiConnector(P2PClientJni jni) {
    this.jni = jni;
  }

  public int connectMulti(final String host, final int timeOut, int count) {
    final CountDownLatch latch = new CountDownLatch(count);
    // Attempts start delay apart, each with the full timeout; e.g. timeOut 8000 and count 4 start
    // them at 0, 2000, 4000 and 6000 ms.
    final int delay = timeOut / count;
    for (int i = 0; i < count; i++) {
      final int index = i;
      new Thread() {
        public void run() {
          try {
            Thread.sleep(delay * index);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          int sid = -1;
          // Once a session is won, attempts that have not started yet are skipped.
          if (sessionId < 0) {
            sid = jni.connect(host,timeOut);
            SpLogger.logInfo("P2P_MUL", "onConnect sessionId " + sid);
            onResult(sid,latch);
          } else {
            SpLogger.logInfo("P2P_MUL", "mul connect cancel ");
          }
        }
      }.start();
    }

    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return sessionId;
  }

  /**
   * A failure counts the latch down once, and a success empties it. After a success, connectMulti
   * returns without waiting for the other attempts.
   */
  private synchronized void onResult(int sid,CountDownLatch latch) {

    if( sessionId < 0 ){
      sessionId = sid;
      if (sessionId > 0  ) {
        SpLogger.logInfo("P2P_MUL", "mul connect success");
        releaseLatch(latch);
      }
    }else{
      if( sid > 0 ){
        jni.close(sid);
        SpLogger.logInfo("P2P_MUL", "mul connect cancel close sessionId = " + sid);
      }
    }

    if( latch.getCount() > 0 ){
      latch.countDown();
      SpLogger.logInfo("P2P_MUL", "mul connect fail " + latch.getCount());
    }



  }

  private void releaseLatch(CountDownLatch latch){
    while( latch.getCount() > 0 ) {
      latch.countDown();
      releaseLatch(latch);
    }
  }



}
