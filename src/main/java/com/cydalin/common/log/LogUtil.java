/*
 * Forwards warnings and errors to com.cydalin.common.util.Logger. The one-argument error passes
 * the message without a tag.
 */
package com.cydalin.common.log;

import com.cydalin.common.util.Logger;

public final class LogUtil {

    private LogUtil() {
    }

    public static void warn(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public static void error(String msg) {
        Logger.error(msg);
    }

    public static void error(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
