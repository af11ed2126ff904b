/*
 * Converts an audio packet body to and from a three-entry TLV list: the codec id as BYTE, the
 * timestamp as LONG and the audio bytes as BINARY. parse and make both use that order.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpAudioBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class AudioBody extends SpAudioBody {

    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try {
            // Decodes the whole array from index 0. A missing entry, or an entry of another type,
            // throws here or in the casts below and becomes the parse error at the end.
            List values = TLVTool.decode(data);
            int ix = 0;

            codecId = (Byte) values.get(ix++);
            this.timeStamp = (Long) values.get(ix++);
            this.audioData = (byte[])values.get(ix++);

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

            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, codecId));

            values.add(new TLVTool.TypedValue2(TLVTool.Type.LONG, this.timeStamp));

            // The encoded size is 16 + audioData.length; 100 audio bytes give 2 + 9 + 105 = 116. A
            // null audioData fails while sizing and ends in the make error below.
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BINARY, this.audioData));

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
        return "SpAudioBody{" +
                "codecId=" + codecId +
                ", timeStamp=" + timeStamp +
                "}";
    }
}
