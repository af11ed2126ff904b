/*
 * Builds a two-byte outgoing body that holds value, written by ByteUtil.putShort at index 0 of a
 * buffer sized by getLength. parse always returns false.
 */
package app.sp.ipc.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpEmptyBody;

public class ShortCtrlPacket extends SpEmptyBody {

    public short value;

    @Override
    public byte[] make() throws IPCPacketMakeException {
        // getLength fixes the size at 2, which matches the single short written at index 0.
        data = new byte[getLength()];
        ByteUtil.putShort(value,data,0);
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
