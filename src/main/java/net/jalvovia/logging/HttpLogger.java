package net.jalvovia.logging;

import com.cydalin.common.log.Logger2;

public class HttpLogger implements LogSink {

    @Override
    public void debug(String tag, String logMsg) {
        Logger2.logDebug(tag, logMsg);
    }

    @Override
    public void error(String tag, String errorMsg) {
        // Errors are logged under the fixed "HttpLogger" tag; the tag argument is not used here.
        Logger2.logError("HttpLogger", errorMsg);
    }

    @Override
    public void log(String message) {
        // Output from OkHttp's logging interceptor goes to the debug log.
        Logger2.logDebug("HttpLogger", message);
    }
}
