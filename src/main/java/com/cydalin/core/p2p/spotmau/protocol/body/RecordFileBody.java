/*
 * Converts a recording description of thirteen values to and from TLV: six video fields followed
 * by seven audio fields. parse reads the entries by position, and make writes them in the same
 * order with the same types. Any change to one list must be made to the other as well, or bodies
 * built here will no longer parse here.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class RecordFileBody extends SpRecordFileBody {
    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        if (data == null || len > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try {
            // Expected entry order and types: BYTE, BYTE, INT, INT, SHORT, SHORT for video, then
            // four BYTE and three INT for audio. Fewer than thirteen entries, or any type
            // mismatch, throws and becomes the parse error below. Entries after the thirteenth are
            // ignored.
            List values = TLVTool.decode(data);
            int ix = 0;

            this.videoCodec = (Byte) values.get(ix++);
            this.videoFps = (Byte) values.get(ix++);
            this.videoTotalLen = (Integer) values.get(ix++);
            this.videoTotalFrame = (Integer) values.get(ix++);
            this.videoWide = (Short) values.get(ix++);
            this.videoHigh = (Short) values.get(ix++);

            this.audioCodec = (Byte) values.get(ix++);
            this.audioSoundTrack = (Byte) values.get(ix++);
            this.audioByteWide = (Byte) values.get(ix++);
            this.audioFps = (Byte) values.get(ix++);
            this.audioKHz = (Integer) values.get(ix++);
            this.audioTotalLength = (Integer) values.get(ix++);
            // The last entry, so ix is not advanced.
            this.audioTotalFrame = (Integer) values.get(ix);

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

            // A successful make always yields 43 bytes: six BYTE entries of 2 bytes, five INT
            // entries of 5 and two SHORT entries of 3. Each field's boxed type must match the cast
            // that encode uses for its Type, or make ends in the error below.
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.videoCodec));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.videoFps));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.INT, this.videoTotalLen));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.INT, this.videoTotalFrame));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.SHORT, this.videoWide));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.SHORT, this.videoHigh));

            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.audioCodec));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.audioSoundTrack));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.audioByteWide));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.audioFps));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.INT, this.audioKHz));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.INT, this.audioTotalLength));
            values.add(new TLVTool.TypedValue2(TLVTool.Type.INT, this.audioTotalFrame));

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
        return "SpRecordFileBody{" +
                "videoFps=" + videoFps +
                ", videoTotalLen=" + videoTotalLen +
                ", videoTotalFrame=" + videoTotalFrame +
                ", videoHigh=" + videoHigh +
                ", videoWide=" + videoWide +
                ", audioCodec=" + audioCodec +
                ", audioSoundTrack=" + audioSoundTrack +
                ", audioByteWide=" + audioByteWide +
                ", audioFps=" + audioFps +
                ", audioKHz=" + audioKHz +
                ", audioTotalLength=" + audioTotalLength +
                ", audioTotalFrame=" + audioTotalFrame +
                ", videoCodec=" + videoCodec +
                '}';
    }
}
