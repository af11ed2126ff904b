/*
 * Builds a two-byte outgoing body that holds value in big-endian order, shifting the bytes by
 * hand. parse always returns false.
 */
package app.sp.ipc.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpSimpleBody;

public class ShortFieldPacket extends SpSimpleBody {
    public short value;

    @Override
    public byte[] make() throws IPCPacketMakeException {
        data = new byte[getLength()];
        // value 0x0102 gives bytes 01 02. For -1, the cast after the shift still yields FF FF.
        data[0] = (byte) (value >>> 8);
        data[1] = (byte) value;
        return data;
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        return false;
    }

    public int getLength() throws IPCPacketMakeException {
        return 2;
    }
}
