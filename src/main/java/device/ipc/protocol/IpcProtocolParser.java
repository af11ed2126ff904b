/*
 * Maps IPC protocol numbers to packet body types for the P2P layer: a header's proto picks the
 * body in createPacketByType, and newPacket and newPacketFromHeader pair that body with its
 * header. newControlPacket instead always pairs the header with a short-field body. A byte stored
 * by onIdle is copied into control, command, short-control, short-request and status bodies. The
 * connection class in this document calls onIdle with its session id right after connecting, so
 * bodies built later carry that value.
 */
package device.ipc.protocol;

import app.sp.ipc.packet.AudioPacket;
import app.sp.ipc.packet.CommandPacket;
import app.sp.ipc.packet.DataPacket;
import app.sp.ipc.packet.ImagePacket;
import app.sp.ipc.packet.IoBodyPacket;
import app.sp.ipc.packet.PacketHeader;
import app.sp.ipc.packet.RecordFileBodyPacket;
import app.sp.ipc.packet.ShortCtrlPacket;
import app.sp.ipc.packet.ShortFieldPacket;
import app.sp.ipc.packet.ShortReqPacket;
import app.sp.ipc.packet.StatusPacket;
import app.sp.ipc.packet.VideoPacket;

import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.PacketBody;
import com.cydalin.core.p2p.protocol.PacketFactory;

public class IpcProtocolParser extends PacketFactory {
    /**
     * Stays 0 until onIdle is called; read each time one of the bodies listed above is built.
     */
    private byte protocolVersion;

    public IpcProtocolParser() {
    }

    @Override
    public BaseIPCHeader newHeader() {
        return new PacketHeader();
    }

    @Override
    public IPCPacket newControlPacket(byte proto) {
        IPCPacket packet = new IPCPacket();
        packet.header = new PacketHeader(proto);
        PacketBody body= buildResponse(packet.header.proto);
        packet.body = body;
        return packet;
    }

    /**
     * The body is the same ShortFieldPacket whatever proto is; being protected, a subclass can
     * vary it.
     */
    protected PacketBody buildResponse(byte proto) {
        ShortFieldPacket body = new ShortFieldPacket();
        body.value =(short)protocolVersion;
        return body;
    }

    @Override
    public IPCPacket newPacket(byte proto) {
        PacketHeader header = new PacketHeader(proto);
        return newPacketFromHeader(header);
    }

    @Override
    public IPCPacket newPacketFromHeader(BaseIPCHeader header) {
        IPCPacket packet = new IPCPacket();
        PacketBody body = createPacketByType(header.proto);
        packet.header = header;
        packet.body = body;
        return packet;
    }

    /**
     * A proto not listed here, such as 7, yields a null body, so callers of newPacket and
     * newPacketFromHeader must cope with that.
     */
    protected PacketBody createPacketByType(int proto) {
        switch (proto) {
            case 1:
                return new DataPacket();
            case 2:
                return new IoBodyPacket();
            case 3:
                CommandPacket cmdPacket = new CommandPacket();
                cmdPacket.sequenceNo = (short) protocolVersion;
                return cmdPacket;
            case 4:
                ShortCtrlPacket packet = new ShortCtrlPacket();
                packet.value = (short) protocolVersion;
                return packet;
            case 5:
                ShortReqPacket shortReqPacket = new ShortReqPacket();
                shortReqPacket.value = (short) protocolVersion;
                return shortReqPacket;
            case 6:
                StatusPacket statusPacket = new StatusPacket();
                statusPacket.sequenceNo = (short) protocolVersion;
                return statusPacket;

            case 10:
                return new VideoPacket();
            case 11:
                return new AudioPacket();
            case 12:
                return new ImagePacket();
            case 100:
                return new RecordFileBodyPacket();
            default:
                return null;
        }
    }

    @Override
    public void onIdle(int protocolVersion) {
        // Keeps only the low 8 bits as a signed byte: 300 becomes 44 and 200 becomes -56, so the
        // short fields above then get -56.
        this.protocolVersion = (byte) protocolVersion;
    }
}
