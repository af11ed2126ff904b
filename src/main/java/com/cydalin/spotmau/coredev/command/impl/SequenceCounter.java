/*
 * Hands out sequence numbers from an atomic count that wrap at a 15-bit or 31-bit limit, with an
 * optional listener called shortly before the first wrap.
 */
package com.cydalin.spotmau.coredev.command.impl;

import com.cydalin.spotmau.coredev.command.interfaces.Counter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 2byte or 4byte serial counter.
 */
public class SequenceCounter implements Counter<Integer> {

    private enum BitWidth {
        Bit16,
        Bit32
    }

    private AtomicLong counter;
    private long limit;

    private OverflowListener overflowListener;

    public SequenceCounter(BitWidth bitWidth) {
        counter = new AtomicLong(0);

        if (bitWidth == BitWidth.Bit16) {
            limit = 0x7FFF;
        } else {
            limit = 0x7FFFFFFF;
        }
    }

    public static SequenceCounter create16Bit() {
        return new SequenceCounter(BitWidth.Bit16);
    }

    public static SequenceCounter create32Bit() {
        return new SequenceCounter(BitWidth.Bit32);
    }

    /**
     * With limit 32767, the listener fires when the count is 32752, 15 below the limit. Only the
     * returned value wraps: a count of 32767 returns 0. The count keeps growing, so the listener
     * stays silent after that until reset.
     */
    public Integer next() {

        // 溢出回调
        if (counter.get() == limit-0xF && overflowListener != null) {
            overflowListener.onOverflow();
        }

        return (int)(counter.incrementAndGet()%limit);
    }

    /**
     * Returns the raw count, without the modulo that next applies.
     */
    public int current() {
        return (int)counter.get();
    }

    public void reset() {
        counter.set(0);
    }

    public void setOverflowListener(OverflowListener listener) {
        this.overflowListener = listener;
    }
}
