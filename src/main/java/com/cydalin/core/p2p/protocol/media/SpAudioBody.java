/*
 * Base for audio packet bodies that hold a codec id, a timestamp and the raw audio bytes; toString
 * leaves out the bytes.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpAudioBody extends PacketBody {

  public byte codecId;
  public long timeStamp;
  public byte[] audioData;


  @Override
  public String toString() {
    return "SPAudio{" + "codecId=" + codecId + ", timeStamp=" + timeStamp + '}';
  }
}
