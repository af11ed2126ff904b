package com.cydalin.common.log;

/**
 * Output target for SpLogger. getType is the name written to log_output_type.
 */
public interface LogSink {
    void debug(String tag, String message);
    void info(String tag, String message);
    void verbose(String tag, String message);
    void warn(String tag, String message);
    void error(String tag, String message);
    void flush();
    String getType();
}
