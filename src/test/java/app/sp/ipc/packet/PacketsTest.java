/*
 * Round-trips the packet types of this package through their byte layouts: the 8 byte header with
 * a big-endian body length, audio and image bodies that split a prefix from their payload, and the
 * status body written by make. Parsers are also given short or inconsistent buffers. There the
 * header and audio parsers throw IPCPacketParseException, and the image parser returns false.
 */
package app.sp.ipc.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.ProtocolDefines;

import com.cydalin.common.log.SpLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacketsTest {

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void headerEncodesAndParsesBackWithBigEndianLength() throws Exception {
        // The constructor argument becomes proto, which is checked after parsing.
        PacketHeader header = new PacketHeader((byte) 11);
        header.version = 2;
        header.type = ProtocolDefines.SPCtrlType.ACK;
        header.bodyLength = 300;

        byte[] bytes = header.encode();
        assertEquals(8, bytes.length);
        // Bytes 4 to 7 hold the length high byte first: 300 is 0x0000012C.
        assertArrayEquals(new byte[]{0, 0, 1, 0x2C}, new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]});

        // Three leading bytes prove that parse honours its offset instead of reading from index 0.
        byte[] framed = new byte[bytes.length + 3];
        System.arraycopy(bytes, 0, framed, 3, bytes.length);
        PacketHeader parsed = new PacketHeader();
        parsed.parse(framed, 3, bytes.length);
        assertEquals(11, parsed.proto);
        assertEquals(2, parsed.version);
        assertEquals(ProtocolDefines.SPCtrlType.ACK, parsed.type);
        assertEquals(300, parsed.bodyLength);
    }

    @Test(expected = IPCPacketParseException.class)
    public void headerRejectsShortBuffer() throws Exception {
        // Seven bytes is one short of a full header.
        new PacketHeader().parse(new byte[7], 0, 7);
    }

    @Test
    public void audioBodySplitsPrefixFromPayload() throws Exception {
        // one byte before the body; the body is codec 7, three skipped bytes, timestamp
        // 00 00 01 00, then the payload
        byte[] framed = {99, 7, 0, 0, 0, 0, 0, 1, 0, 1, 2, 3, 4};

        AudioPacket packet = new AudioPacket();
        // Offset 1 skips the leading 99, and the timestamp bytes 00 00 01 00 read high byte first
        // give 256.
        assertTrue(packet.parse(framed, 1, framed.length - 1));
        assertEquals(7, packet.codecId);
        assertEquals(256, packet.timeStamp);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, packet.audioData);
    }

    @Test(expected = IPCPacketParseException.class)
    public void audioBodyWithoutPayloadIsRejected() throws Exception {
        // Eight bytes cover the codec, the three skipped bytes and the timestamp, but leave no
        // payload.
        new AudioPacket().parse(new byte[8], 0, 8);
    }

    @Test
    public void statusBodyLayout() throws Exception {
        StatusPacket packet = new StatusPacket();
        packet.sequenceNo = 0x0102;
        packet.type = 5;
        packet.timeStamp = 0x0A0B0C0D;
        packet.flag = 1;
        packet.length = 0x10;

        // The fields appear in order: sequence number in two bytes, type in one, timestamp in
        // four, flag in one, and length in four, each high byte first.
        assertArrayEquals(new byte[]{1, 2, 5, 0x0A, 0x0B, 0x0C, 0x0D, 1, 0, 0, 0, 0x10}, packet.make());
    }

    @Test
    public void imageBodyReadsNameAndKeepsRestAsData() throws Exception {
        byte[] name = "cap.jpg".getBytes("UTF-8");
        byte[] body = new byte[4 + name.length + 3];
        // The first byte is the name length; bytes 1 to 3 stay zero, and the name is copied in
        // from offset 4.
        body[0] = (byte) name.length;
        System.arraycopy(name, 0, body, 4, name.length);
        body[body.length - 3] = 5;
        body[body.length - 2] = 6;
        body[body.length - 1] = 7;

        ImagePacket packet = new ImagePacket();
        assertTrue(packet.parse(body, 0, body.length));
        assertEquals("cap.jpg", packet.name);
        assertArrayEquals(new byte[]{5, 6, 7}, packet.payload);

        // a name that leaves no image data is refused
        body[0] = (byte) (body.length - 4);
        // The length byte now says 10 (14 minus 4), so the name covers every byte after the
        // prefix.
        assertFalse(new ImagePacket().parse(body, 0, body.length));
    }
}
