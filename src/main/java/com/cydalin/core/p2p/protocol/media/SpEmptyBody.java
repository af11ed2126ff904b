/*
 * Abstract packet body base that declares no fields of its own.
 */
package com.cydalin.core.p2p.protocol.media;

import com.cydalin.core.p2p.protocol.PacketBody;

public abstract class SpEmptyBody extends PacketBody {

}
