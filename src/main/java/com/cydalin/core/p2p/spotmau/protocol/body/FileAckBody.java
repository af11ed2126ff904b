package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;

/**
 * Answer to a file packet (proto 1): a single SHORT result code, 200 when the part was taken.
 * On the wire it is a CommonBody; the code travels as its status.
 */
public class FileAckBody extends CommonBody {
    public short code;

    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        super.parse(data, offset, len);
        this.code = this.status;
        return true;
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        this.status = this.code;
        return super.make();
    }

    @Override
    public String toString() {
        return "FileAckBody{" +
                "code=" + code +
                '}';
    }
}
