/*
 * Checks AudioBody's make and parse against each other. A made body parses back to the same codec
 * id, time stamp and audio bytes. A null buffer, a length far beyond the buffer, and a body cut
 * off inside a field are each expected to throw IPCPacketParseException.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydalin.core.p2p.protocol.IPCPacketParseException;

import java.util.Arrays;

import org.junit.Test;

public class AudioBodyTest {

    @Test
    public void madeBodyParsesBackToTheSameFields() throws Exception {
        AudioBody body = new AudioBody();
        body.codecId = 5;
        // A time stamp above 2^32 (1234567890123 > 4294967296) checks that all 64 bits survive the
        // round trip.
        body.timeStamp = 1234567890123L;
        body.audioData = new byte[]{1, 2, 3, 4, 5};
        byte[] bytes = body.make();

        AudioBody parsed = new AudioBody();
        assertTrue(parsed.parse(bytes, 0, bytes.length));
        assertEquals(5, parsed.codecId);
        assertEquals(1234567890123L, parsed.timeStamp);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, parsed.audioData);
    }

    @Test
    public void missingOrOversizedDataIsRejected() {
        try {
            new AudioBody().parse(null, 0, 0);
            fail();
        } catch (IPCPacketParseException expected) {
        }
        try {
            // The length 511987 is far larger than the 4-byte array, so parse must refuse it with
            // the exception rather than read past the end.
            new AudioBody().parse(new byte[4], 0, 511987);
            fail();
        } catch (IPCPacketParseException expected) {
        }
    }

    @Test(expected = IPCPacketParseException.class)
    public void truncatedBodyIsRejected() throws Exception {
        AudioBody body = new AudioBody();
        body.codecId = 1;
        body.timeStamp = 2L;
        body.audioData = new byte[]{9};
        byte[] full = body.make();
        // the codec id and the tag of the time stamp, without its value
        byte[] cut = Arrays.copyOf(full, 3);
        new AudioBody().parse(cut, 0, cut.length);
    }
}
