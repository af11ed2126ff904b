/*
 * Static logging entry points for older screens: each level method hands its tag and message to
 * Logger, which writes them to the Android system log. init stores the application context that
 * getLogFilePath needs, so the path is null until init has run. formatFileLog only builds a line
 * of text and writes nothing.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log helper of the older screens: writes to the system log and knows the log directory
 * (external storage / package name / log), where the error log is written too.
 */
public final class LogUtils {
    private static final String DEFAULT_TAG = "SpLogger";
    private static Context appContext;

    private LogUtils() {
    }

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field does not
        // hold on to one screen. The caller's own context is used only when it has no application
        // context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The log directory, or null before init.
     */
    public static String getLogFilePath() {
        if (appContext == null) {
            return null;
        }
        // Builds the directory as external storage, then the package name, then "log", joined by
        // File.separator.
        return Environment.getExternalStorageDirectory() + File.separator + appContext.getPackageName()
                + File.separator + "log";
    }

    /**
     * One line of a log file: "time level/tag: message" and a line break.
     */
    public static String formatFileLog(int level, String tag, String msg) {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and must
        // not be shared between threads. For example, Log.WARN, tag "Net" and message "down" give
        // "<time> W/Net: down" followed by CR LF.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + levelName(level) + "/" + tag + ": " + msg + "\r\n";
    }

    private static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                // Levels outside the Log constants show as their number, so level 9 is written as
                // "9".
                return String.valueOf(level);
        }
    }

    /**
     * Logger.d passes the message through String.valueOf, so a null message is logged as the text
     * "null".
     */
    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
