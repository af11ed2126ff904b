/*
 * Decodes an incoming video body. Bytes 0 to 2 hold the version, online and key values, byte 3 is
 * skipped, bytes 4 to 7 hold a big-endian timestamp, and the frame bytes follow. Bad input is
 * logged and returns false, where AudioPacket throws.
 */
package app.sp.ipc.packet;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;

public class VideoPacket extends SpVoiceBody {

    public VideoPacket() {
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        // Bodies of 8 bytes or fewer are rejected, so payload always has at least one byte.
        // Together with the 8-byte header, a body may not pass 512000 bytes.
        if (bytes == null || length <= 8 || length > 512000 - PacketHeader.HEADER_SIZE) {
            SpLogger.logError("WsIPCSPV", "invalid video pkg res!!");
            return false;
        }

        version=bytes[offset];
        online=bytes[offset+1];
        key = bytes[offset+2];
        // Masking each byte with 0xFF stops sign extension. Bytes 00 00 03 E8 give 1000.
        timestamp = (bytes[offset + 4] & 0xFF) << 24 | (bytes[offset + 5] & 0xFF) << 16 | (bytes[offset + 6] & 0xFF) << 8 | (bytes[offset + 7] & 0xFF);
        payload = new byte[length - 8];
        System.arraycopy(bytes, offset + 8, payload, 0, payload.length);
        return true;
    }

    @Override
    public String toString() {
        return "VB{" +
                "online=" + online +
                ", key=" + key +
                ", t=" + timestamp+
                '}';
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        return null;
    }
}
