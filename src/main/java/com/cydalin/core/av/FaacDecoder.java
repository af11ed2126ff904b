/*
 * Shares one native audio decoder among several named sources under a single lock. init records
 * the caller's tag as the current source and adds it to the active set. uninit removes a tag and
 * shuts the native decoder down only when the set becomes empty. decode runs only for the most
 * recently registered source.
 */
package com.cydalin.core.av;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.jni.AudioDecoder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public class FaacDecoder {
    private static volatile String source;
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Because this is a set, duplicate tags collapse: two init calls with the same tag need only
     * one uninit to remove it.
     */
    private static final Set<String> activeSessions = new CopyOnWriteArraySet<>();

    static {
        AudioDecoder.init();
    }

    public static int init(String sourceTag) {
        lock.lock();
        try {
            source = sourceTag;
            activeSessions.add(source);
            AudioDecoder.init();
            SpLogger.logDebug("FaacDecoder", "faac decoder init:" + activeSessions);
        } finally {
            lock.unlock();
        }
        return 0;
    }

    public static int uninit(String sourceTag) {
        lock.lock();
        try {
            activeSessions.remove(sourceTag);
            if (activeSessions.size() == 0) {
                AudioDecoder.uninit();
            }
            SpLogger.logDebug("FaacDecoder", "faac decoder uninit:" + activeSessions);
        } finally {
            lock.unlock();
        }
        return 0;
    }

    public static int decode(String sourceTag, byte[] srcData, byte[] dstData, int length) throws Exception {
        if (sourceTag == null) return -1;
        // Waits at most 100 ms for the lock, so decode fails with a TimeoutException instead of
        // blocking while init or uninit holds it.
        if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("Try lock timeout!");
        }
        try {
            if (!AudioDecoder.isInitialized()) {
                throw new IllegalStateException("Audio decoder is not initialized!");
            }
            if (!sourceTag.equals(source)) {
                throw new IllegalStateException("Not matched audio source.");
            }
            return AudioDecoder.decode(srcData, dstData, length);
        } finally {
            lock.unlock();
        }
    }
}
