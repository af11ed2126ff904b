/*
 * Reads and writes the 14-byte header that comes before each packet body. The header holds a label
 * byte, a version byte, a big-endian sequence number, a big-endian body length, a protocol byte
 * and a control-type byte, then two zero bytes. parse fills the inherited version, proto, type and
 * bodyLength from a received buffer and rejects body lengths outside 0 to 511986. encode writes
 * the current field values back out. Both use the private readInt and writeInt helpers, so the
 * byte order is the same in both directions.
 */
package com.cydalin.core.p2p.spotmau.protocol;

import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.BaseIPCHeader;

import java.util.concurrent.atomic.AtomicInteger;

public class PacketHeader extends BaseIPCHeader {

    /**
     * Shared by every instance in the process. Each new header takes the next value, starting at
     * 1, even one that parse will then overwrite with the received sequence.
     */
    private static final AtomicInteger sequenceCounter = new AtomicInteger(1);

    public byte label = (byte)0xaa;//0xaa
    public int sequence = sequenceCounter.getAndIncrement();

    public PacketHeader() {
    }

    public PacketHeader(byte proto) {
        super(proto);
    }

    @Override
    public void parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        // 字段名称	字段说明
        //label	固定为 0xAA
        //VER	版本
        //SEQ	序列号
        //MTU	数据长度
        //PROT	协议标识
        //CMD	命令号
        if (offset < 0 || data == null || data.length < (offset + this.headerLength())) {
            throw new IPCPacketParseException("invalid pkg header empty!!");
        }

        int pos = 0;
        this.label = data[offset + pos];
        pos += 1;

        super.version = data[offset + pos];
        pos += 1;

        this.sequence = readInt(data, offset + pos);
        pos += 4;

        // 数据长度，在命令号之后读取
        int bodyLengthPos = pos;
        pos += 4;

        // 协议标识
        super.proto = data[offset + pos];
        pos += 1;

        super.type = ProtocolDefines.SPCtrlType.valueOf(data[offset + pos]);

        // 数据负载长度
        super.bodyLength = readInt(data, offset + bodyLengthPos);

        if (super.bodyLength < 0
                || super.bodyLength > 511986) {
            throw new IPCPacketParseException("invalid pkg body length:" + super.bodyLength);
        }
    }

    @Override
    public byte[] encode() {
        byte[] header = new byte[this.headerLength()];

        int pos = 0;
        header[pos] = this.label;
        pos += 1;

        header[pos] = super.version;
        pos += 1;
        this.writeInt(this.sequence, header, pos);
        pos += 4;
        this.writeInt(super.bodyLength, header, pos);
        pos += 4;

        header[pos] = super.proto;
        pos += 1;

        // type must be set before encode; a null type throws NullPointerException here and in
        // toString.
        header[pos] = super.type.id;

        // Bytes 12 and 13 are never written and stay zero from the array allocation.
        return header;
    }

    @Override
    public String toString() {
        return "PacketHeader{" +
                "proto=" + proto +
                ", num=" + type +
                ", bdlen=" + bodyLength +
                ", type=" + (int)type.id +
                ", version=" + version +
                ", label=" + (int)label +
                "}";
    }

    @Override
    public int headerLength() {
        // 12 字节字段 + 2 字节未使用
        return 14;
    }

    private void writeInt(int data, byte[] src, int pos) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (data >>> 24);
        bytes[1] = (byte) (data >>> 16);
        bytes[2] = (byte) (data >>> 8);
        bytes[3] = (byte) (data);

        System.arraycopy(bytes, 0, src, pos, 4);
    }

    /**
     * Example: the bytes 00 00 01 02 give 258. The & 0xff masks stop a negative byte such as 0xFF
     * from sign-extending over the higher bits.
     */
    private int readInt(byte[] src, int pos) {
        int result = 0;

        result = (src[pos] & 0xff) << 24 |
                (src[pos + 1] & 0xff) << 16 |
                (src[pos + 2] & 0xff) << 8 |
                (src[pos + 3] & 0xff);

        return result;
    }
}
