/*
 * Abstract packet body base whose only members come from PacketBody.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpSimpleBody extends PacketBody {



}
