/*
 * Forwards HTTP and tagged log messages to SpLogger; debug keeps the caller's tag, while error and
 * log use the fixed tag "HttpLogger".
 */
package net.jalvovia.logging;

import com.cydalin.common.log.SpLogger;

public class HttpLogger implements LogSink {

    @Override
    public void debug(String tag, String logMsg) {
        SpLogger.logDebug(tag, logMsg);
    }

    @Override
    public void error(String tag, String errorMsg) {
        SpLogger.logError("HttpLogger", errorMsg);
    }

    @Override
    public void log(String message) {
        SpLogger.logDebug("HttpLogger", message);
    }
}
