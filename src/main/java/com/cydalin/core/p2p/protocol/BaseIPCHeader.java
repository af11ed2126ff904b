/*
 * Abstract header of an IPC packet holding protocol, version, control type and body length;
 * subclasses define its encoded length, encoding and parsing.
 */
package com.cydalin.core.p2p.protocol;

public abstract class BaseIPCHeader{
    public byte proto;
    public byte version;
    public ProtocolDefines.SPCtrlType type;
    public int bodyLength;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseIPCHeader{");
        sb.append("proto=").append(proto);
        sb.append(", type=").append(type);
        sb.append(", bdlen=").append(bodyLength);
        sb.append('}');
        return sb.toString();
    }

    public BaseIPCHeader(){}
    public BaseIPCHeader(byte proto){
        this.proto = proto;
        // Only this constructor sets the version, to 1; the no-arg constructor leaves it at 0.
        this.version = 0x01;
    }

    public abstract int headerLength();
    public abstract byte[] encode();
    public abstract void parse(byte[] data, int offset, int len) throws IPCPacketParseException;
}
