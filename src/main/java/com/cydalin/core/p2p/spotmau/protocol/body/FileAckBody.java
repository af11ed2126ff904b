package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpSimpleBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a file packet (proto 1): a single SHORT result code, 200 when the part was taken.
 */
public class FileAckBody extends SpSimpleBody {
    public short code;

    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }
        try {
            List values = TLVTool.decode(data);
            this.code = (Short) values.get(0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IPCPacketParseException("parse body error");
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TLVTool.TypedValue2> values = new ArrayList<TLVTool.TypedValue2>();
            values.add(new TLVTool.TypedValue2(TLVTool.Type.SHORT, this.code));
            this.data = TLVTool.encode(values);
            return this.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new IPCPacketMakeException("make body error");
    }

    @Override
    public String toString() {
        return "FileAckBody{" +
                "code=" + code +
                '}';
    }
}
