/*
 * Hooks that P2PClient runs when its receive queue thread starts and stops.
 */
package com.cydalin.core.p2p.spotmau.client;

public interface ThreadCallback {

  void onStart();
  void onStop();
}
