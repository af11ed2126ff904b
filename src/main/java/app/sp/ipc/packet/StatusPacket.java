/*
 * Builds a fixed 12-byte status body. It holds the sequence number at 0 and 1, the type at 2, the
 * timestamp as an int at 3 to 6, the flag at 7, and length as an int at 8 to 11. parse always
 * returns false.
 */
package app.sp.ipc.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpTimedBody;

public class StatusPacket extends SpTimedBody {
    public short sequenceNo;

    @Override
    public byte[] make() throws IPCPacketMakeException {
        data = new byte[getLength()];
        ByteUtil.putShort(sequenceNo,data,0);


        data[2] = type;
        // The cast keeps only the low 32 bits of timeStamp.
        ByteUtil.putInt((int)timeStamp,data,3);

        data[7] = flag;

        // length here is the inherited field, since make takes no parameters.
        ByteUtil.putInt((int)length,data,8);
        return data;
    }

    public int getLength() throws IPCPacketMakeException {
        return 12;
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        return false;
    }
}
