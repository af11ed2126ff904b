package com.cydalin.common.util;

import android.util.Log;

/**
 * App logger: writes to the system log. The one-argument forms use the tag "SpLogger".
 * It also holds the settings of the log upload (interval, size cap, names already sent).
 */
public final class Logger {
    public static final String DEFAULT_TAG = "SpLogger";

    /** Seconds between two uploads of the normal logs. */
    private static volatile long uploadInterval = 3600;
    /** Largest size of one upload, in bytes. */
    private static volatile long maxUploadSize = 10 * 1024 * 1024L;
    /** Names of the log files already uploaded, or null when none is known. */
    private static volatile String uploadedLogs;

    private Logger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void error(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void errorWithCause(String tag, String msg, Throwable cause) {
        e(tag, msg, cause);
    }

    public static long getUploadInterval() {
        return uploadInterval;
    }

    public static void setUploadInterval(long seconds) {
        uploadInterval = seconds;
    }

    public static long getMaxUploadSize() {
        return maxUploadSize;
    }

    public static void setMaxUploadSize(long bytes) {
        maxUploadSize = bytes;
    }

    public static String getUploadedLogs() {
        return uploadedLogs;
    }

    public static void setUploadedLogs(String names) {
        uploadedLogs = names;
    }
}
