/*
 * Base for bodies that carry a type byte and a flag, which starts at zero.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpFlagBody extends PacketBody {


  public byte type;
  public byte flag = 0x00;

}
