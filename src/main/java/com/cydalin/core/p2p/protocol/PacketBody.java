package com.cydalin.core.p2p.protocol;

public abstract class PacketBody {

    public byte[] data;

    /**
     *
     * @param buffer        buffer
     * @param offset        data offset
     * @param bdlen         body datalen
     */
    public abstract boolean parse(byte[] buffer, int offset, int bdlen) throws IPCPacketParseException;
    /**
     * IPCPacket.make reads the data field after this call and ignores the returned array.
     */
    public abstract byte[] make() throws IPCPacketMakeException;
    
}
