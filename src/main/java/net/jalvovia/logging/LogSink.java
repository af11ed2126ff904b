/*
 * OkHttp's logging callback plus tagged debug and error methods.
 */
package net.jalvovia.logging;

import okhttp3.logging.HttpLoggingInterceptor;

public interface LogSink extends HttpLoggingInterceptor.Logger {
    void debug(String tag, String logMsg);
    void error(String tag, String errorMsg);
}
