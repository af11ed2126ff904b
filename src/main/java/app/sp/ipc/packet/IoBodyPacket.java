package app.sp.ipc.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpByteBody;

public class IoBodyPacket extends SpByteBody {
    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        // Empty bodies are rejected, and a body must fit in 512000 bytes minus the header.
        if (bytes == null || length <= 0 || length > 512000 - PacketHeader.HEADER_SIZE) {
            throw new IPCPacketParseException("invalid io body res!!");
        }
        data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, data.length);
        // payload refers to the same array as data, so make hands back the parsed bytes as they are.
        payload = data;
        return true;
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        data = payload;
        return data;
    }
}
