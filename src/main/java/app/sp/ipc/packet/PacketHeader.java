/*
 * Encodes and decodes the fixed 8-byte header in front of each body. It holds a protocol byte, a
 * version byte, a control type byte and a zero byte, then the body length as a big-endian 32-bit
 * integer. The parsers in this package subtract HEADER_SIZE from 512000 to cap how long a body may
 * be.
 */
package app.sp.ipc.packet;

import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.ProtocolDefines;

public class PacketHeader extends BaseIPCHeader {

    public static int HEADER_SIZE = 8;

    public PacketHeader() {
    }

    public PacketHeader(byte proto) {
        super(proto);
    }

    @Override
    public int headerLength() {
        return HEADER_SIZE;
    }

    @Override
    public void parse(byte[] buff, int offset, int length) throws IPCPacketParseException {
        // Only checks that eight bytes exist from offset on; the length argument is not consulted.
        if (offset < 0 || buff == null || buff.length < offset + 8) {
            throw new IPCPacketParseException("invalid pkg header empty!!");
        }
        proto = buff[offset + 0];
        version = buff[offset + 1];
        type = ProtocolDefines.SPCtrlType.valueOf(buff[offset + 2]);
        // body length is stored big-endian in bytes 4..7
        bodyLength = (buff[offset + 4] & 0xFF) << 24 | (buff[offset + 5] & 0xFF) << 16 | (buff[offset + 6] & 0xFF) << 8 | (buff[offset + 7] & 0xFF);
    }

    @Override
    public byte[] encode() {
        byte[] buff = new byte[HEADER_SIZE];
        buff[0] = proto;
        buff[1] = version;
        buff[2] = type.id;
        // parse skips byte 3, so encode always writes it as zero.
        buff[3] = 0;
        byte[] tempBuf = new byte[4];
        // A body length of 300 becomes 00 00 01 2C, which parse turns back into 300.
        tempBuf[0] = (byte) (bodyLength >>> 24);
        tempBuf[1] = (byte) (bodyLength >>> 16);
        tempBuf[2] = (byte) (bodyLength >>> 8);
        tempBuf[3] = (byte) bodyLength;
        System.arraycopy(tempBuf, 0, buff, 4, tempBuf.length);
        return buff;
    }
}
