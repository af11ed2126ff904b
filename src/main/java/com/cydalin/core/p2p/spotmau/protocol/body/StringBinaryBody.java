/*
 * Pairs a UTF-8 name with a byte payload as two TLV entries, STRING then BINARY. parse reads them
 * and make writes them in that order.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpStringBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class StringBinaryBody extends SpStringBody {
    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try {
            List values = TLVTool.decode(data);
            int ix = 0;

            // The STRING decoder drops a trailing NUL from the received name, and make writes the
            // name without one. A missing or mistyped entry ends in the parse error below.
            this.name = (String) values.get(ix++);
            this.payload = (byte[])values.get(ix);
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

            values.add(new TLVTool.TypedValue2(TLVTool.Type.STRING, this.name));

            values.add(new TLVTool.TypedValue2(TLVTool.Type.BINARY, this.payload));

            // The body size is 10 + the UTF-8 byte length of name + payload.length; a 2-byte name
            // with a 3-byte payload gives 15. A null name or payload fails while sizing and ends
            // in the make error below.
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
        return "IB{" +
                "fNo=" + name +
                '}';
    }
}
