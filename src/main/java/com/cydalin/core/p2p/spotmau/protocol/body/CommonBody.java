/*
 * Carries a single status value as one TLV SHORT entry. parse reads it from the first decoded
 * entry, and make writes it as a 3-byte body: the tag and two value bytes.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpSimpleBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class CommonBody extends SpSimpleBody {
    /**
     * The only value in the body; parse sets it and make reads it.
     */
    public short status;

    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try {
            List values = TLVTool.decode(data);
            int ix = 0;

            // The first entry must decode as SHORT. Any other type throws ClassCastException, and
            // a missing entry throws an index error; both become the parse error below.
            this.status = (Short) values.get(ix);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        throw new IPCPacketParseException("parse body error");
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try
        {
            List<TLVTool.TypedValue2> values = new ArrayList<TLVTool.TypedValue2>();

            values.add(new TLVTool.TypedValue2(TLVTool.Type.SHORT, this.status));

            this.data = TLVTool.encode(values);
            return this.data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        throw new IPCPacketMakeException("make body error");
    }

    @Override
    public String toString() {
        return "CommonBody{" +
                "status=" + status +
                '}';
    }
}
