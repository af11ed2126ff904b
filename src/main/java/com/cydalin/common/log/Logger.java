/*
 * Offers several short names that all forward to com.cydalin.common.util.Logger. d, debug, log and
 * logDebug write at debug level, info at info level, and e and the error overloads at error level;
 * the three-argument error also passes the throwable on.
 */
package com.cydalin.common.log;

/**
 * Short-named logger of the log package; it writes through com.cydalin.common.util.Logger.
 */
public final class Logger {

    /**
     * Private, since only the static methods are used.
     */
    private Logger() {
    }

    public static void d(String tag, String msg) {
        com.cydalin.common.util.Logger.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        com.cydalin.common.util.Logger.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        com.cydalin.common.util.Logger.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        com.cydalin.common.util.Logger.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        com.cydalin.common.util.Logger.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.cydalin.common.util.Logger.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        com.cydalin.common.util.Logger.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        com.cydalin.common.util.Logger.e(tag, msg, tr);
    }
}
