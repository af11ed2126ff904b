/*
 * Abstract base for packet bodies that adds nothing to PacketBody.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpPlainBody extends PacketBody {


}
