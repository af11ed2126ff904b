package app.sp.ipc.packet;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpTimedDataBody;

public class DataPacket extends SpTimedDataBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        // getLength throws when payload is null, before anything is allocated.
        data = new byte[getLength()];

        // Bytes 1..3 stay zero. The timestamp goes big-endian into bytes 4..7, and payload follows
        // from byte 8.
        data[0]=type;
        data[4]=(byte)(timeStamp>>> 24);
        data[5]=(byte)(timeStamp>>> 16);
        data[6]=(byte)(timeStamp>>> 8);
        data[7]=(byte)timeStamp;

        System.arraycopy(payload,0,data,8,payload.length);
        return data;
    }

    public int getLength() throws IPCPacketMakeException {
        if(payload==null){
            throw new IPCPacketMakeException("Data is NULL!");
        }
        // The 8 byte prefix plus payload, so 100 payload bytes give 108.
        return 8+ payload.length;
    }

    @Override
    public boolean parse(byte[] bytes, int offset, int length) throws IPCPacketParseException {
        return false;
    }
}
