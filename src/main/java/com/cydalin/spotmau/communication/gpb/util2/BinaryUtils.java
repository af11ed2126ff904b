/*
 * Static helpers that write ints and longs as big- or little-endian byte arrays of a chosen size
 * and read such arrays back. They also print an int as a dotted address with the low byte first,
 * and build random decimal numbers with RandomUtil.
 */
package com.cydalin.spotmau.communication.gpb.util2;

import android.annotation.SuppressLint;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("DefaultLocale")
public class BinaryUtils {

	public static class RandomUtil extends Random {
		private static final long serialVersionUID = 1L;

		/**
		 * 覆写Random里面的nextInt(int i)
		 */
		@Override
		public int nextInt(final int n) {
			if (n <= 0) {
				throw new IllegalArgumentException("n must be positive");
			}

			// When n is a power of two, the method scales a 31-bit draw by n and keeps the top
			// bits, so n = 8 yields 0 to 7.
			if ((n & -n) == n) {
				return (int) ((n * (long) next(31)) >> 31);
			}

			int bits, val;
			do {
				bits = next(31);
				val = bits % n;
			} while (bits - val + (n - 1) < 0 && val > 0);
			return val;
		}
	}

	public static AtomicLong counter = new AtomicLong(0);
	/**
	 * Six random decimal digits (0 to 999999), fixed once when the class loads.
	 */
	public static final long randomSeed = randomDigits(6);

	public static byte[] intToBytesBE(int in, int size) {
		byte[] buf = new byte[size];
		for (int i = 0; i < buf.length; i++) {
			buf[buf.length - 1 - i] = (byte) (in >> (i * 8));
		}

		return buf;
	}

	public static byte[] intToBytesLE(int in, int size) {
		byte[] buf = new byte[size];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (byte) (in >> (i * 8));
		}

		return buf;
	}

	public static long bytesToLong(byte[] bytes) {
		long vaule = 0;
		// Reads exactly the first eight bytes, most significant first, so the array needs at least
		// eight; later bytes are ignored.
		for (int i = 0; i < 8; i++) {
			vaule <<= 8;
			vaule |= bytes[i] & 0xff;
		}
		return vaule;
	}

	public static byte[] longToBytesBE(long in, int size) {
		byte[] buf = new byte[size];
		for (int i = 0; i < buf.length; i++) {
			buf[buf.length - 1 - i] = (byte) (in >> (i * 8));
		}

		return buf;
	}

	public static int bytesToIntLE(byte[] bytes) {
		if (bytes == null) {
			return 0;
		}
		int value = 0;
		for (int i = 0, len = bytes.length; i < len; i++) {
			value += (bytes[i] & 0xff) << (i * 8);
		}
		return value;
	}

	public static String intToIpString(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * @param bytes
	 *            进行大小端转换
	 */
	public static int bytesToIntBE(byte[] bytes) {
		if (bytes == null) {
			return 0;
		}
		int value = 0;
		for (int i = 0, len = bytes.length; i < len; i++) {
			value += (bytes[len - 1 - i] & 0xff) << (i * 8);
		}
		return value;
	}

	public static long randomDigits(int size) {
		int rs = 0;
		for (int i = 0; i < size; i++) {
			// Digit i is weighted by 10^i, so size digits give 0 to 10^size - 1.
			rs += (new RandomUtil().nextInt(10)) * Math.pow(10, i);
		}
		return rs;
	}
}
