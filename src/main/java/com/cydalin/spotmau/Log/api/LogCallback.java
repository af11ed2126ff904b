package com.cydalin.spotmau.Log.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.Log.model.LogReport;

/**
 * Log sink: level filtering, log lines, clearing, and upload with a Boolean result through cb.
 */
public interface LogCallback {

    public void setLevel(int level);

    public void log(String tag, int level, String msg);

    public void clearLogs();

    void reportCmdFault(String devId, int status, String uri);

    void upload(LogReport logReport, ResultCallback<Boolean> cb);

    /*
     * The names the screens (com.cydalin.ui) call, for the operations above.
     */

    /**
     * Marks a login stage (0 start, 1 end), as setLevel does.
     */
    default void log(int stage) {
        setLevel(stage);
    }

    default void reportFault(LogReport logReport, ResultCallback<Boolean> cb) {
        upload(logReport, cb);
    }

    /**
     * Asks for all collected logs, the file being written included, to go up with the next run
     * of the log upload work, and starts that work again.
     */
    default void uploadLogs() {
        com.cydalin.common.log.SpLogger.getConfig().setUploadEnabled(true);
        clearLogs();
    }
}
