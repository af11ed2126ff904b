/*
 * Passes each log call straight to the matching android.util.Log method on the caller's thread,
 * and hands out one shared instance.
 */
package com.cydalin.common.log;

import android.util.Log;

/**
 * Sink that prints to the system log (logcat) at once, on the caller's thread.
 */
public final class ConsoleLogger implements LogSink {

    /**
     * Private, so the holder's instance is the only one.
     */
    private ConsoleLogger() {
    }

    public static ConsoleLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Nothing to do, since every call above has already gone to Log.
     */
    @Override
    public void flush() {
    }

    @Override
    public String getType() {
        return "system";
    }

    @Override
    public String toString() {
        return "ConsoleLogger";
    }

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder. Class initialization
     * runs once, so concurrent first calls get the same object.
     */
    private static class InstanceHolder {
        private static final ConsoleLogger INSTANCE = new ConsoleLogger();
    }
}
