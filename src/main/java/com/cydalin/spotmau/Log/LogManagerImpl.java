/*
 * Implements LogCallback by routing log lines to SpLogger and by passing command faults, login
 * stages and fault-report uploads to the FaultReportManager singleton. It also resets the hourly
 * LogWorker upload job. It keeps no state beyond its single instance.
 */
package com.cydalin.spotmau.Log;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.Log.api.LogCallback;
import com.cydalin.spotmau.Log.model.LogReport;
import com.cydalin.spotmau.main.App;

import java.util.concurrent.TimeUnit;

public class LogManagerImpl implements LogCallback {

    private static class LogManagerHolder {
        private static LogManagerImpl INSTANCE = new LogManagerImpl();
    }

    public static LogManagerImpl getInstance() {
        return LogManagerHolder.INSTANCE;
    }

    @Override
    public void clearLogs() {
        cancelLogWork();
        scheduleLogWork();
    }

    /**
     * WorkManager errors here are only logged, so clearLogs still goes on to schedule new work.
     */
    private void cancelLogWork() {
        try {
            WorkManager.getInstance(App.getInstance().getAppContext())
                    .cancelAllWorkByTag("LogWork");
        } catch (Exception e) {
            SpLogger.logError("LogManagerImpl", e.toString());
        }
    }

    private void scheduleLogWork() {
        // Uses the tag that cancelLogWork removes.
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(LogWorker.class, 1, TimeUnit.HOURS)
                .addTag("LogWork").build();
        WorkManager.getInstance(App.getInstance().getAppContext()).enqueue(work);
    }

    /**
     * A log line at level 0 verbose, 1 debug, 2 info, 3 warn or 4 error goes to the app's logger.
     */
    @Override
    public void log(String tag, int level, String msg) {
        // Any level outside 0 to 3, including negatives and values above 4, falls to the error
        // case.
        switch (level) {
            case 0:
                SpLogger.logVerbose(tag, msg);
                break;
            case 1:
                SpLogger.logDebug(tag, msg);
                break;
            case 2:
                SpLogger.logInfo(tag, msg);
                break;
            case 3:
                SpLogger.logWarn(tag, msg);
                break;
            default:
                SpLogger.logError(tag, msg);
                break;
        }
    }

    @Override
    public void reportCmdFault(String devId, int status, String uri) {
        FaultReportManager.getInstance().recordCmdFault(devId, status, uri);
    }

    @Override
    public void setLevel(int level) {
        // The level is handed on as a login stage: 0 starts the login timer and 1 ends it.
        FaultReportManager.getInstance().onLoginStage(level);
    }

    @Override
    public void upload(LogReport report, ResultCallback<Boolean> callback) {
        FaultReportManager.getInstance().uploadFaultReport(report, callback);
    }
}
