/*
 * Pairs a header with a body: make encodes both into one byte array, parse delegates to the body,
 * and isValid checks the body length limit.
 */
package com.cydalin.core.p2p.protocol;

public class IPCPacket {
    public BaseIPCHeader header;
    public PacketBody body;
    public byte[] bytes;

    public IPCPacket() {
    }

    public boolean parse(byte[] data, int offset, int length) throws IPCPacketParseException {
        // Without a body there is nothing to parse, so this returns false instead of throwing.
        if (body == null) {
            return false;
        }
        return body.parse(data, offset, length);
    }

    public void make() throws IPCPacketMakeException {
        body.make();
        // The body must be made first so the header records its real length before being encoded.
        header.bodyLength = body.data.length;

        byte[] h = header.encode();
        int headerLen = header.headerLength();

        bytes = new byte[headerLen + header.bodyLength];

        System.arraycopy(h, 0, bytes, 0, header.headerLength());
        System.arraycopy(body.data, 0, bytes, header.headerLength(), header.bodyLength);

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("pkt{");
        sb.append(", hd=").append(header);
        sb.append(", bd=").append(body);
        sb.append('}');
        return sb.toString();
    }

    public boolean isValid() {
        // The whole packet is capped at 512000 bytes; for example, a 12-byte header allows a body
        // of at most 511988 bytes.
        return header.bodyLength >= 0
                && body != null
                && header.bodyLength <= (512000 - header.headerLength());
    }
}
