/*
 * Pairs a short code with a byte payload as two TLV entries, SHORT then BINARY. parse reads them
 * by position, and make writes them in the same order.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpByteBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class ShortBinaryBody extends SpByteBody {
    /**
     * Written first by make and read first by parse.
     */
    public short code;

    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try {
            List values = TLVTool.decode(data);
            int ix = 0;

            // If the first entry is not SHORT, or the second is missing or not BINARY, this line
            // or the next throws and ends in the parse error below.
            this.code = (Short) values.get(ix++);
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

            values.add(new TLVTool.TypedValue2(TLVTool.Type.SHORT, this.code));
            // Encoded size is 3 + 5 + payload.length. A null payload fails while sizing and ends in
            // the make error below.
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BINARY, this.payload));

            this.data = TLVTool.encode(values);
            return this.data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        throw new IPCPacketMakeException("make body error");
    }
}
