/*
 * Filters each message by level or by tag, as the shared LogConfig says, and hands every message
 * that passes to each registered LogSink, flushing that sink right after. The two-argument
 * logDebug, the logError overloads and logWarn(Throwable) put the caller's file and line from
 * getCallerInfo before the message, joined by dashes. The other entry points send the message as
 * it is. Sinks join and leave only through the package-level addPrinter and removePrinter.
 */
package com.cydalin.common.log;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SpLogger {
    /**
     * null until init. Every logging call dereferences it, so init must run first.
     */
    static LogConfig config;
    /**
     * Copy-on-write, so dispatch iterates a snapshot while printers are added or removed.
     */
    static final CopyOnWriteArrayList<LogSink> printers =
            new CopyOnWriteArrayList<>();

    /**
     * True unless BaseLogger's class name contains "StreamLog". With this name, caller info is
     * empty.
     */
    private static boolean callerInfoDisabled = !BaseLogger.class.getName()
            .contains("StreamLog");

    private SpLogger() {

    }

    /**
     * When set to true, getCallerInfo returns "", so a prefixed message starts with just "-----".
     */
    static void setCallerInfoDisabled(boolean disabled) {
        callerInfoDisabled = disabled;
    }

    public static LogConfig getConfig() {
        return config;
    }

    /**
     * Returns the same object as getConfig, so both give null before init.
     */
    public static LogConfig logConfig() {
        return config;
    }

    public static void logError(String tag, String message) {
        String callerInfo = getCallerInfo();
        dispatch(4, tag, callerInfo + "-----" + message);
    }

    public static void logInfo(String tag, String message) {
        dispatch(2, tag, message);
    }

    public static void logInfo(String message) {
        dispatch(2, "SpLogger", message);
    }

    public static void logVerbose(String tag, String message) {
        dispatch(0, tag, message);
    }

    public static void logWarn(String tag, String message) {
        dispatch(3, tag, message);
    }

    /**
     * The first call wins, and later contexts are ignored. This does not load the config file.
     */
    public static LogConfig init(final Context context) {
        if (config == null) {
            config = new LogConfig(context);
        }

        return config;
    }

    /**
     * Synchronized on the class, like addPrinter. dispatch takes no lock and walks the
     * copy-on-write list's snapshot.
     */
    static synchronized void removePrinter(LogSink printer) {
        printers.remove(printer);
    }

    /**
     * Messages for extra tags still pass through dispatch's level or tag filtering.
     */
    public static void logIfTagEnabled(String tag, String message) {
        // getCallerInfo skips every SpLogger frame, so the line that logDebug reports belongs to
        // the code that called this method.
        if (config.isExtraTag(tag)) {
            logDebug(tag, message);
        }
    }

    public static void logVerbose(String message) {
        dispatch(0, "SpLogger", message);
    }

    public static void logError(String message) {
        String callerInfo = getCallerInfo();
        dispatch(4, "SpLogger",
                callerInfo + "-----" + message);
    }

    /**
     * Case-insensitive linear search of config.tagTypes. If tagTypes holds "net", both "NET" and
     * "Net" are hidden. An empty list hides nothing.
     */
    private static boolean isTagHidden(String currentTag) {
        boolean isExists = false;
        for (String tag : config.tagTypes) {
            if (tag.equalsIgnoreCase(currentTag)) {
                isExists = true;
                break;
            }
        }

        return isExists;
    }

    public static void logDebug(String tag, String message) {
        String callerInfo = getCallerInfo();
        dispatch(1, tag, callerInfo + "-----" + message);
    }

    static boolean hasPrinter(LogSink printer) {
        return printers.contains(printer);
    }

    /**
     * Returns the file and line number of the first caller outside this class.
     */
    public static String getCallerInfo() {
        // Skips Thread frames (getStackTrace itself) and SpLogger frames, then reports the first
        // other frame, e.g. "at(Foo.java:42)". Returns "" when disabled.
        if (callerInfoDisabled) {
            return "";
        }
        StackTraceElement[] stackTraceArray =
                Thread.currentThread().getStackTrace();

        if (stackTraceArray == null) {
            return null;
        }

        for (StackTraceElement element : stackTraceArray) {
            // Native frames carry no file or line, so they are passed over.
            if (element.isNativeMethod()) {
                continue;
            }

            // The first frames belong to Thread.getStackTrace itself, and they are skipped here.
            if (element.getClassName().equals(
                    Thread.class.getName())) {
                continue;
            }

            if (element.getClassName().equals(
                    SpLogger.class.getName())) {
                continue;
            }

            // getFileName may be null and getLineNumber negative when the class has no debug info,
            // giving text such as "at(null:-1)".
            return "at(" + element.getFileName()
                    + ":" + element.getLineNumber() + ")";
        }

        // Reached when every frame was skipped. The callers concatenate the result, so the message
        // then starts with "null-----".
        return null;
    }

    public static void logDebug(String message) {
        // Unlike the tagged form, this one adds no caller info and uses the tag "SpLogger".
        dispatch(1, "SpLogger", message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        // throwable.toString() below is called on the argument, so a null throwable throws
        // NullPointerException.
        String callerInfo = getCallerInfo();
        dispatch(
                4, tag,
                callerInfo + "-----" + message
                        + "-----Throwable------" + throwable.toString()
        );
    }

    public static void logWarn(Throwable throwable) {
        String callerInfo = getCallerInfo();
        dispatch(
                3, "SpLogger",
                callerInfo + "---Throwable---" + throwable.toString()
        );
    }

    static synchronized void addPrinter(LogSink printer) {
        printers.add(printer);
    }

    // level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    private static void dispatch(int level, String tag, String message) {
        // In "level" mode, messages below config.logLevel are dropped. With logLevel 2, verbose
        // (0) and debug (1) are dropped, and info, warn and error pass. Any other filterType
        // ignores the level and drops only the tags in tagTypes.
        if (config.filterType.equals("level")) {
            if (config.logLevel > level) {
                return;
            }
        } else {
            if (isTagHidden(tag)) {
                return;
            }
        }

        // A level outside 0 to 4 matches no case, so nothing is written.
        switch (level) {
            case 0:
                for (LogSink printer : printers) {
                    printer.verbose(tag, message);
                    // Each sink is flushed after each message, so a buffering sink writes it out
                    // before the next sink is called.
                    printer.flush();
                }
                break;
            case 1:
                for (LogSink printer : printers) {
                    printer.debug(tag, message);
                    printer.flush();
                }
                break;
            case 2:
                for (LogSink printer : printers) {
                    printer.info(tag, message);
                    printer.flush();
                }
                break;
            case 3:
                for (LogSink printer : printers) {
                    printer.warn(tag, message);
                    printer.flush();
                }
                break;

            case 4:
                for (LogSink printer : printers) {
                    printer.error(tag, message);
                    printer.flush();
                }
                break;
        }

    }

    // ---- short names that other classes call ----

    public static void d(String tag, String message) {
        // getCallerInfo skips SpLogger frames, so the reported line is that of the code calling d,
        // debug, log, e or error. info goes through logInfo and carries no caller info.
        logDebug(tag, message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void log(String tag, String message) {
        logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void e(String tag, String message) {
        logError(tag, message);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }
}
