/*
 * Checks that the factory's control packet for type 1 carries a FileAckBody whose encoded bytes
 * parse back with code 200.
 */
package app.p2p.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.spotmau.protocol.body.FileAckBody;

import org.junit.Test;

public class SpotMauProtocolFactoryTest {

    @Test
    public void fileControlPacketAcksWithCode200ThatSurvivesTheWire() throws Exception {
        IPCPacket ack = new SpotMauProtocolFactory().newControlPacket((byte) 1);
        assertTrue(ack.body instanceof FileAckBody);

        byte[] bytes = ((FileAckBody) ack.body).make();
        FileAckBody parsed = new FileAckBody();
        // Parses the whole encoding from offset 0, so make and parse must agree on the full
        // layout.
        assertTrue(parsed.parse(bytes, 0, bytes.length));
        assertEquals(200, parsed.code);
    }
}
