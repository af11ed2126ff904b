/*
 * Encrypts and decrypts byte arrays with the XXTEA cipher over 32-bit words and a 128-bit key.
 * encrypt packs bytes little-endian into ints, appends the byte count as a final int, runs
 * encodeBlocks and unpacks every int. decrypt reverses this and reads the count back to trim the
 * padding.
 */
package com.cydalin.spotmau.communication.gpb.util2;

public final class XxteaCipher {

	private static final int mix(int sum, int value, int newvalue,
			int keyposition, int entry, int[] key) {
		int sumvalue = sum ^ value;
		int keyvalue = key[keyposition & 0x3 ^ entry];
		int innerv = sumvalue + (keyvalue ^ newvalue);
		int left = (newvalue >>> 0x5);
		int right = (value << 0x2);
		int betweentwo = left ^ right;

		int left2 = (value >>> 0x3);
		int right2 = (newvalue << 0x4);
		int betweentwo2 = left2 ^ right2;

		int outer = betweentwo + betweentwo2;
		int mixv = innerv ^ outer;
		return mixv;
	}

	public static final byte[] encrypt(byte[] block, byte[] key) {
		if (block.length == 0) {
			return block;
		}
		int[] bsf = bytesToInts(block, true);
		// padKey yields 16 bytes, so ksf has the four ints that mix picks from with (p & 3) ^ e.
		int[] ksf = bytesToInts(padKey(key), false);
		encodeBlocks(bsf, ksf);
		return intsToBytes(bsf, false);
	}

	public static final byte[] decrypt(byte[] block, byte[] key) {
		if (block.length == 0) {
			return block;
		}
		int[] bsf = bytesToInts(block, false);
		int[] ksf = bytesToInts(padKey(key), false);
		decodeBlocks(bsf, ksf);
		return intsToBytes(bsf, true);
	}

	private static int[] encodeBlocks(int[] v, int[] k) {
		int n = v.length - 1;
		int y;
		int z;
		int sum = 0;
		int e;
		final int DELTA = 0x9e3779b9;
		// Fewer rounds run as the block grows: three ints give 6 + 52 / 3 = 23. A single int (n =
		// 0) is returned untouched.
		int q = 6 + 52 / (n + 1);
		if (n < 1) {
			return v;
		}
		z = v[n];
		do {
			sum = sum + DELTA;
			e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				v[p] = v[p] + mix(sum, y, z, p, e, k);
				z = v[p];
			}
			y = v[0];
			v[n] = v[n] + mix(sum, y, z, p, e, k);
			z = v[n];
			q = q - 1;
		} while (q > 0);
		return v;
	}

	private static int[] decodeBlocks(int[] v, int[] k) {
		int n = v.length - 1;
		int y;
		int sum;
		final int DELTA = 0x9e3779b9;
		int q = 6 + 52 / (n + 1);
		if (n < 1) {
			return v;
		}
		y = v[0];
		// Starts from the sum that encryption ended with and subtracts DELTA each round, stopping
		// at zero after the same q rounds.
		sum = q * DELTA;
		int p;
		do {
			int e = (sum >>> 2) & 3;
			int z1;
			for (p = n; p > 0; p--) {
				z1 = v[p - 1];
				v[p] = v[p] - mix(sum, y, z1, p, e, k);
				y = v[p];
			}
			z1 = v[n];
			v[0] = v[0] - mix(sum, y, z1, p, e, k);
			y = v[0];
			sum = sum - DELTA;
		} while (sum != 0);
		return v;
	}

	private static final byte[] padKey(byte[] key) {
		if (key.length == 16) {
			return key;
		}

		byte[] tmp;

		tmp = new byte[16];
		if (key.length < tmp.length) {
			System.arraycopy(key, 0, tmp, 0, key.length);
		} else {
			System.arraycopy(key, 0, tmp, 0, tmp.length);
		}
		return tmp;
	}

	private static int[] bytesToInts(byte[] buf, boolean withLength) {
		int[] ints;
		int i, j;

		if ((buf.length & 0x3) == 0) {
			i = (buf.length >>> 2);
		} else {
			i = (buf.length >>> 2) + 1;
		}

		if (withLength) {
			ints = new int[i + 1];
			ints[i] = buf.length;
		} else {
			ints = new int[i];
		}

		for (i = 0, j = buf.length; i < j; i++) {
			// Byte i goes into int i / 4 at shift 8 * (i % 4). Bytes 01 02 03 04 05 give
			// 0x04030201, 0x05, then length 5.
			ints[i >>> 2] |= (buf[i] & 0xff) << ((i & 3) << 3);
		}

		return ints;
	}

	private static byte[] intsToBytes(int[] ints, boolean withLength) {
		int i, j, k;
		byte[] buf;

		i = (ints.length) << 2;
		if (withLength) {
			k = ints[ints.length - 1];
			i = i - 4;
			// The stored count must fit the last data word or null is returned. For example, 12
			// bytes in three ints leave i = 8, so only counts 5 to 8 pass.
			if (k < i - 3 || k > i) {
				return null;
			}
			j = k;
		} else {
			j = i;
		}
		buf = new byte[j];

		for (i = 0; i < j; i++) {
			buf[i] = (byte) (ints[i >>> 2] >>> ((i & 3) << 3));
		}

		return buf;
	}
}
