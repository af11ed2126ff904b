package com.decoder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The camera audio codec: PCM coded to G.711 and back keeps the signal within one step. */
public class G711CodecTest {

    @Test
    public void alawCodecAsTheCameraUsesItRoundTripsPcm() {
        short[] pcm = new short[800];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (20000 * Math.sin(i * 2 * Math.PI / 40));
        }
        byte[] coded = new byte[pcm.length];
        assertEquals(800, G711Codec.encode(482, pcm, pcm.length, coded));
        assertEquals((byte) 0xD5, G711Codec.linearToAlaw((short) 0));

        byte[] out = new byte[4096];
        assertEquals(1600, G711Codec.decode(482, out, 0, coded, 0, coded.length));
        for (int i = 0; i < pcm.length; i++) {
            short back = (short) ((out[2 * i] & 0xFF) | (out[2 * i + 1] << 8));
            // A-law keeps 4 mantissa bits: the error is under 1/32 of the value (or 16 near 0).
            assertTrue(i + ": " + pcm[i] + " -> " + back,
                    Math.abs(back - pcm[i]) <= Math.max(16, Math.abs(pcm[i]) / 32));
        }
    }

    @Test
    public void decodeStopsWhereTheOutputBufferIsFull() {
        byte[] coded = new byte[3000];
        byte[] out = new byte[4096];
        assertEquals(4096, G711Codec.decode(482, out, 0, coded, 0, coded.length));
    }

    @Test
    public void ulawKnownValues() {
        assertEquals((byte) 0xFF, G711Codec.linearToUlaw((short) 0));
        assertEquals(0, G711Codec.ulawToLinear((byte) 0xFF));
        assertEquals(-32124, G711Codec.ulawToLinear(G711Codec.linearToUlaw(Short.MIN_VALUE)));
        assertEquals(32124, G711Codec.ulawToLinear(G711Codec.linearToUlaw(Short.MAX_VALUE)));
    }
}
