/*
 * Decodes an incoming image body that holds a name followed by image bytes. Byte 0 gives the name
 * length, and bytes 1 to 3 are skipped. The name is read from byte 4 as UTF-8 and trimmed, and the
 * remaining bytes become payload. Bad input is logged and reported by returning false, not by
 * throwing.
 */
package app.sp.ipc.packet;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpStringBody;

import java.io.UnsupportedEncodingException;

public class ImagePacket extends SpStringBody {
    public String caption;
    public byte nameLength = 0x00;

    public ImagePacket() {
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        if (bytes == null || length <= 8 || length > 512000 - PacketHeader.HEADER_SIZE) {
            SpLogger.logError("WsIPCImg", "invalid img pkg res!!");
            return false;
        }

        // first byte holds the length of the name that starts at offset + 4
        nameLength = bytes[offset];
        // A name-length byte of 0x80 or above reads as negative and is rejected. The name must
        // also leave at least one payload byte: with length 20 the name may be at most 15 bytes.
        if (nameLength < 0 || nameLength > 0x200 || nameLength >= length - 4) {
            SpLogger.logError("WsIPCImg", "invalid img pkg no len:" + nameLength);
            return false;
        }
        byte[] fNameData = new byte[nameLength];
        System.arraycopy(bytes, offset + 4, fNameData, 0, fNameData.length);
        try {
            name = new String(fNameData, "UTF-8");
            name = name.trim();
        } catch (UnsupportedEncodingException e) {
            SpLogger.logError("WsIPCImg", "parse img name err:" + nameLength);
        }
        // Payload is everything after the 4-byte prefix and the name. With length 20 and
        // nameLength 5, it is 11 bytes.
        payload = new byte[length - nameLength - 4];
        System.arraycopy(bytes, offset + 4 + nameLength, payload, 0, length - nameLength - 4);
        return true;
    }

    @Override
    public String toString() {
        return "IB{" +
                "fNo=" + name +
                ",ca=" + caption +
                '}';
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        return new byte[0];
    }
}
