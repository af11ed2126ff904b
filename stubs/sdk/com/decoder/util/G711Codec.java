/*
 * Stand-in for the camera vendor's G.711 audio codec (com.decoder.util.G711Codec, a native
 * library no registry serves). A plain-Java ITU-T G.711 coder: 16-bit linear PCM to 8-bit
 * A-law or mu-law and back. The callers pass codec 482 for the camera's audio, coded as A-law.
 */
package com.decoder.util;

public final class G711Codec {
    /** The codec the camera callers pass: G.711 A-law. */
    public static final int ALAW = 482;
    /** G.711 mu-law. */
    public static final int ULAW = 481;

    private G711Codec() {
    }

    /**
     * Encodes size samples of in into size bytes of out. Returns the number of bytes written.
     */
    public static int encode(int codec, short[] in, int size, byte[] out) {
        checkCodec(codec);
        int n = Math.min(size, Math.min(in.length, out.length));
        for (int i = 0; i < n; i++) {
            out[i] = codec == ALAW ? linearToAlaw(in[i]) : linearToUlaw(in[i]);
        }
        return n;
    }

    /**
     * Decodes len coded bytes of in (from inOff) into 16-bit little-endian PCM in out (from
     * outOff). Decoding stops where out is full. Returns the number of PCM bytes written.
     */
    public static int decode(int codec, byte[] out, int outOff, byte[] in, int inOff, int len) {
        checkCodec(codec);
        int n = Math.min(len, (out.length - outOff) / 2);
        for (int i = 0; i < n; i++) {
            short s = codec == ALAW ? alawToLinear(in[inOff + i]) : ulawToLinear(in[inOff + i]);
            out[outOff + 2 * i] = (byte) s;
            out[outOff + 2 * i + 1] = (byte) (s >> 8);
        }
        return n * 2;
    }

    private static void checkCodec(int codec) {
        if (codec != ALAW && codec != ULAW) {
            throw new IllegalArgumentException("not a G.711 codec: " + codec);
        }
    }

    public static byte linearToAlaw(short pcm) {
        int sign = (~pcm >> 8) & 0x80;
        int mag = sign == 0 ? -pcm - 1 : pcm; // magnitude; -32768 maps to 32767
        if (mag > 32767) {
            mag = 32767;
        }
        int aval;
        if (mag < 256) {
            aval = mag >> 4;
        } else {
            int seg = 1;
            for (int m = mag >> 8; m > 1; m >>= 1) {
                seg++;
            }
            aval = (seg << 4) | ((mag >> (seg + 3)) & 0x0F);
        }
        return (byte) ((aval | sign) ^ 0x55);
    }

    public static short alawToLinear(byte alaw) {
        int a = (alaw ^ 0x55) & 0xFF;
        int mant = a & 0x0F;
        int seg = (a & 0x70) >> 4;
        int mag = seg == 0 ? (mant << 4) + 8 : ((mant << 4) + 0x108) << (seg - 1);
        return (short) ((a & 0x80) != 0 ? mag : -mag);
    }

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    public static byte linearToUlaw(short pcm) {
        int sign = (pcm >> 8) & 0x80;
        int mag = sign != 0 ? -pcm : pcm;
        if (mag > CLIP) {
            mag = CLIP;
        }
        mag += BIAS;
        int seg = 7;
        for (int mask = 0x4000; (mag & mask) == 0 && seg > 0; mask >>= 1) {
            seg--;
        }
        int mant = (mag >> (seg + 3)) & 0x0F;
        return (byte) ~(sign | (seg << 4) | mant);
    }

    public static short ulawToLinear(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int mag = ((((u & 0x0F) << 3) + BIAS) << ((u & 0x70) >> 4)) - BIAS;
        return (short) ((u & 0x80) != 0 ? -mag : mag);
    }
}
