/*
 * Base for voice packet bodies: version, online and key bytes, a timestamp and a payload; toString
 * leaves out version and payload.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpVoiceBody extends PacketBody {

  public byte version;
  public byte online;
  public byte key;
  public long timestamp;
  public byte [] payload;

  /**
   * True only when key equals 1; any other byte, 0 included, counts as not valid.
   */
  public boolean isKeyValid() {
    return key == 0x01;
  }

  @Override public String toString() {
    return "VB{" +
        "online=" + online +
        ", key=" + key +
        ", t=" + timestamp +
        '}';
  }
}
