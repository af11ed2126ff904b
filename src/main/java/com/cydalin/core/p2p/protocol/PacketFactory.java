/*
 * Abstract creator of headers and of packets built from an id, a header or a control ident; onIdle
 * does nothing unless overridden.
 */
package com.cydalin.core.p2p.protocol;

public abstract class PacketFactory {

    public abstract BaseIPCHeader newHeader();
    public abstract IPCPacket newPacket(byte id);
    public abstract IPCPacket newPacketFromHeader(BaseIPCHeader header_common);
    public abstract IPCPacket newControlPacket(byte ident);

    public void onIdle(int i) {}
}
