/*
 * Decodes an incoming audio body. Byte 0 is the codec, bytes 1 to 3 are skipped, bytes 4 to 7 hold
 * a big-endian 32-bit timestamp, and every later byte is audio data.
 */
package app.sp.ipc.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpAudioBody;

public class AudioPacket extends SpAudioBody {

    public AudioPacket() {
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        // The body must hold more than the 8-byte prefix and, with the 8-byte header, fit in
        // 512000 bytes. A length of 9 leaves one audio byte; a length of 8 throws.
        if (bytes == null || length <= 8 || length > 512000 - PacketHeader.HEADER_SIZE) {
            throw new IPCPacketParseException("invalid audio pkg res!!");
        }

        codecId = bytes[offset];
        // Each byte is masked with 0xFF before shifting, so a negative byte cannot spread sign
        // bits upward. Bytes 00 00 01 02 give 258.
        timeStamp = (bytes[offset + 4] & 0xFF) << 24 | (bytes[offset + 5] & 0xFF) << 16 | (bytes[offset + 6] & 0xFF) << 8 | (bytes[offset + 7] & 0xFF);
        audioData = new byte[length - 8];
        System.arraycopy(bytes, offset + 8, audioData, 0, audioData.length);

        return true;
    }

    @Override
    public String toString() {
        return "SPAudio{" +
                "codecId=" + codecId +
                ", timeStamp=" + timeStamp +
                '}';
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        return null;
    }
}
