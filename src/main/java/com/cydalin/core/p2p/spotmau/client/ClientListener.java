/*
 * Receives each parsed packet from P2PClient's receive queue thread, and the reason code when the
 * client closes.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.core.p2p.protocol.IPCPacket;

/**
 * P2PClient的监听器
 */
public interface ClientListener {

  public void onReceive(IPCPacket packet);

  public void onClosed(int reason);
}
