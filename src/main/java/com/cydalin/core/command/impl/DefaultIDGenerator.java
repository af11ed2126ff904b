/*
 * Hands out command ids from an atomic counter, reduced to the given bit width. Example: with 16
 * bits, a counter value of 65537 gives 65537 % 65536 = 1.
 */
package com.cydalin.core.command.impl;

import com.cydalin.core.command.interfaces.IUniqueIdGenerator;

import java.util.concurrent.atomic.AtomicInteger;

public class DefaultIDGenerator implements IUniqueIdGenerator {

	private AtomicInteger currendCmdID = new AtomicInteger();

	private int bits = 16;

	public DefaultIDGenerator(int bits) {
		this.currendCmdID = new AtomicInteger();
		this.bits = bits;
	}

	public static DefaultIDGenerator new16BitsIDGenerator() {
		return new DefaultIDGenerator(16);
	}

	public static DefaultIDGenerator new32BitsIDGenerator() {
		return new DefaultIDGenerator(32);
	}

	@Override
	public int generateUniqueId() {
		// A width of 32 or more returns the counter value unchanged, which wraps as int arithmetic
		// does.
		if (bits >= 32) {
			return currendCmdID.getAndIncrement();
		}
		return currendCmdID.getAndIncrement() % (1 << bits);
	}
}
