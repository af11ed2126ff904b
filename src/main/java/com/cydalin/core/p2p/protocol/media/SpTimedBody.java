/*
 * Base for bodies that carry a type, timestamp, flag and length, with no payload array.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpTimedBody extends PacketBody {

  public byte type;
  public long timeStamp;
  public byte flag;
  public long length;

}
