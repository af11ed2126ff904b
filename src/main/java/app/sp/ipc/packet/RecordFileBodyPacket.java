/*
 * Decodes a fixed 32-byte record-file description into video and audio properties. Unlike the
 * other parsers here, it also checks that offset is not negative and that the array holds length
 * bytes from offset, and it throws on any failed check.
 */
package app.sp.ipc.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;

public class RecordFileBodyPacket extends SpRecordFileBody {
    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        // At least 32 bytes are needed because the last field read, the frame count at offset 28,
        // ends at byte 31. Extra bytes are ignored.
        if (bytes == null || length < 32 || length > 512000 - PacketHeader.HEADER_SIZE
                || offset < 0 || bytes.length - offset < length) {
            throw new IPCPacketParseException("invalid video pkg res!!");
        }
        ByteUtil.readShort(bytes,offset);
        // Layout after the leading two-byte field: video codec and fps bytes at 2 and 3, then ints
        // for total length and frame count at 4 and 8. Width and height are shorts at 12 and 14.
        // Four audio bytes follow at 16 to 19, then three audio ints at 20, 24 and 28.
        videoCodec = bytes[offset+2];
        videoFps = bytes[offset+3];
        // The stored total is multiplied by 1000, so a stored 90 becomes 90000; the audio total at
        // 274 is scaled the same way.
        videoTotalLen = ByteUtil.readInt(bytes, offset+4)*1000;
        videoTotalFrame = ByteUtil.readInt(bytes,offset+8);
        videoWide = ByteUtil.readShort(bytes,offset+12);
        videoHigh = ByteUtil.readShort(bytes,offset+14);
        audioCodec=bytes[offset+16];
        audioSoundTrack=bytes[offset+17];
        audioByteWide=bytes[offset+18];
        audioFps=bytes[offset+19];
        audioKHz=ByteUtil.readInt(bytes,offset+20);
        audioTotalLength =ByteUtil.readInt(bytes,offset+24)*1000;
        audioTotalFrame =ByteUtil.readInt(bytes,offset+28);
        return true;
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

    @Override
    public byte[] make() throws IPCPacketMakeException {
        return new byte[0];
    }
}
