/*
 * Base for bodies that carry a type byte, a timestamp and a raw byte payload.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpTimedDataBody extends PacketBody {

  public byte type;
  public long timeStamp;
  public byte[] payload;


}
