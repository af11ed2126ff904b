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
}
