/*
 * Builds an outgoing command body: a short sequence number, a type byte and an optional flag byte.
 * make sizes its buffer from getLength, and both methods test whether flag is zero, so the written
 * bytes and the buffer size always agree.
 */
package app.sp.ipc.packet;

import com.cydalin.common.util.ByteUtil;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpFlagBody;

public class CommandPacket extends SpFlagBody {

    public short sequenceNo;

    @Override
    public byte[] make() throws IPCPacketMakeException {
        data = new byte[getLength()];
        ByteUtil.putShort(sequenceNo,data,0);
        data[2] = type;
        // Index 3 exists only when getLength returned 4, and that uses the same flag test.
        if(flag!=0) {
            data[3] = flag;
        }
        return data;
    }

    // the flag byte is only sent when it is set
    public int getLength() throws IPCPacketMakeException {
        if(flag==0){
            return 3;
        }
        return 4;
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        return false;
    }
}
