/*
 * Reports the outcome of P2PClient.connectAsync, with an error code and message on failure.
 */
package com.cydalin.core.p2p.spotmau.client;

public interface ConnectListener {

  void onConnected();
  void onConnectFailed(int errorCode,String errMsg);
}
