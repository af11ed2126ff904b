/*
 * Builds SpotMau protocol packets, each with a PacketHeader and a body class chosen from the
 * header's type and proto byte. A header of type ACK gets an acknowledgement body carrying the
 * value 200: FileAckBody for proto 1 and CommonBody for any other proto. Any other header gets its
 * body from a proto-to-class table, and that table yields null for protos it does not list.
 * newPacket and newControlPacket both build a header first and then use the same body selection
 * that newPacketFromHeader applies to a header it is given.
 */
package app.p2p.stream;

import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.PacketBody;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.spotmau.protocol.PacketHeader;
import com.cydalin.core.p2p.spotmau.protocol.body.AudioBody;
import com.cydalin.core.p2p.spotmau.protocol.body.BinaryBody;
import com.cydalin.core.p2p.spotmau.protocol.body.ByteLongBinaryBody;
import com.cydalin.core.p2p.spotmau.protocol.body.CommonBody;
import com.cydalin.core.p2p.spotmau.protocol.body.EmptyBody;
import com.cydalin.core.p2p.spotmau.protocol.body.EncodedMediaDataBody;
import com.cydalin.core.p2p.spotmau.protocol.body.FileAckBody;
import com.cydalin.core.p2p.spotmau.protocol.body.OptionalByteBody;
import com.cydalin.core.p2p.spotmau.protocol.body.RecordFileBody;
import com.cydalin.core.p2p.spotmau.protocol.body.RetransmitReqBody;
import com.cydalin.core.p2p.spotmau.protocol.body.ShortBinaryBody;
import com.cydalin.core.p2p.spotmau.protocol.body.StringBinaryBody;

public class SpotMauProtocolFactory extends PacketFactory {


    @Override
    public BaseIPCHeader newHeader() {
        // Returns a bare PacketHeader, the header class used by every packet this factory builds.
        return new PacketHeader();
    }

    @Override
    public IPCPacket newControlPacket(byte proto) {
        IPCPacket packet = new IPCPacket();
        BaseIPCHeader header = new PacketHeader(proto);
        // Control packets are always ACKs, so their body comes from createBodyForType and not from
        // the data-body table.
        header.type = ProtocolDefines.SPCtrlType.ACK;
        packet.header = header;
        packet.body = createBodyForType(header.proto);
        return packet;
    }

    /**
     * Example: an ACK for proto 1 gets a FileAckBody with code 200, while an ACK for proto 5 gets
     * a CommonBody with status 200.
     */
    protected PacketBody createBodyForType(byte proto) {
        switch (proto) {
            case 1: {
                FileAckBody fileBody = new FileAckBody();
                fileBody.code = 200;
                return fileBody;

            }
            default: {
                CommonBody emptyAckBody = new CommonBody();
                emptyAckBody.status = 200;
                return emptyAckBody;
            }
        }
    }

    @Override
    public IPCPacket newPacket(byte proto) {
        BaseIPCHeader header = new PacketHeader(proto);
        // Data packets are CON, so newPacketFromHeader picks their body from createBody.
        header.type = ProtocolDefines.SPCtrlType.CON;
        return newPacketFromHeader(header);
    }

    @Override
    public IPCPacket newPacketFromHeader(BaseIPCHeader header) {
        IPCPacket packet = new IPCPacket();
        packet.header = header;
        // The type is checked first, so an ACK for a data proto such as 10 gets an acknowledgement
        // body and not the media body registered for 10.
        if (header.type == ProtocolDefines.SPCtrlType.ACK) {
            packet.body = createBodyForType(header.proto);
        } else {
            // The proto byte is signed, so it is widened as is. Example: byte 100 becomes int 100
            // and selects BinaryBody, while stored values of 128 and above come out negative and
            // reach the default case.
            packet.body = createBody((int) header.proto);
        }
        return packet;
    }

    /**
     * The case labels are not in numeric order: 10 gives EncodedMediaDataBody and 11 gives
     * AudioBody. Unlisted types such as 7, 8, 9 or 13 give a null body.
     */
    protected PacketBody createBody(int type) {
        switch (type) {
            case 1:
                return new ShortBinaryBody();
            case 2: {
                return new RecordFileBody();
            }
            case 3: {
                return new RetransmitReqBody();
            }
            case 4:
                return new EmptyBody();

            case 11:
                return new AudioBody();
            case 10:
                return new EncodedMediaDataBody();

            case 5:
                return new StringBinaryBody();

            case 6:
                return new ByteLongBinaryBody();

            case 12:
                return new OptionalByteBody();

            case 100:
                return new BinaryBody();

            default:
                break;
        }
        return null;
    }
}
