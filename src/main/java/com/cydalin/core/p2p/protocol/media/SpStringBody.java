/*
 * Base for bodies that pair a name string with a raw byte payload.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpStringBody extends PacketBody {

  public String name;
  public byte[] payload;
}
