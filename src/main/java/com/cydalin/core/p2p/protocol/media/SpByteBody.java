/*
 * Base for packet bodies that carry one raw byte payload.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpByteBody extends PacketBody {

  public byte[] payload;
}
