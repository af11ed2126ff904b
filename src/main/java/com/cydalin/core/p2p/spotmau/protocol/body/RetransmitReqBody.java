/*
 * Converts a four-entry body to and from TLV: type as BYTE, timeStamp as LONG, flag as BYTE and
 * length as LONG. parse reads them and make writes them in that order.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpTimedBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class RetransmitReqBody extends SpTimedBody {

    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try {
            List values = TLVTool.decode(data);
            int ix = 0;

            // Casting a decoded entry to byte requires a Byte. Any other type throws
            // ClassCastException and leads to the parse error below, as does a list with fewer
            // than four entries.
            this.type = (byte)values.get(ix++);
            this.timeStamp = (Long) values.get(ix++);
            this.flag = (byte)values.get(ix++);
            // Only the fourth entry is taken, and any later entries are ignored.
            this.length = (Long) values.get(ix);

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

            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.type));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.LONG, this.timeStamp));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.flag));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.LONG, this.length));

            // The body is 22 bytes when make succeeds: 2 + 9 + 2 + 9.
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
        return "SpRetransmiteReqBody{" +
                "videoCount=" + type +
                ", videoTimestamp=" + timeStamp +
                ", audioCount=" + flag +
                ", audioTimestamp=" + length +
                "}";
    }
}
