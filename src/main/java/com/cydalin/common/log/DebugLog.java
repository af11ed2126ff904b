package com.cydalin.common.log;

import com.cydalin.common.util.Logger;

/**
 * Debug messages of screens under test; written to the system log.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
