/*
 * Turns device command failures and slow logins into fault signals, and posts fault reports to the
 * server. recordCmdFault keeps a queue of at most two recent failures of tracked commands for each
 * device id. When a third arrives within five minutes of the latest, it empties the queue and
 * hands a CMD_FAULT intent to sendBroadcast. onLoginStage times the gap between a stage 0 call and
 * a stage 1 call and raises LOGIN_FAULT when that gap reaches 20 seconds. uploadFaultReport is
 * separate from both and reports its outcome asynchronously.
 */
package com.cydalin.spotmau.Log;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.Log.api.LogApi;
import com.cydalin.spotmau.Log.api.LogMarker;
import com.cydalin.spotmau.Log.model.FaultRecord;
import com.cydalin.spotmau.Log.model.LogReport;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaultReportManager implements LogMarker {
    /**
     * Holds one queue per device id; recordCmdFault clears or trims a queue before it can pass two
     * records.
     */
    private Map<String, LinkedList<FaultRecord>> faultQueues = new HashMap<>();
    /**
     * Matching is by substring, so an entry also matches any longer URI that contains it; a URI
     * with dev/cgs/ulfs already matches dev/cgs.
     */
    private static final String[] allowedCommands = {
            "switch",
            "reboot",
            "diagnose",
            "firm_up",
            "get_runlog",
            "set/attr",
            "reset_dev",
            "reset",
            "dev/ats",
            "dev/cgs",
            "dev/ops",
            "v4/ontf",
            "dev/cgs/ulfs",
            "ops/nifp",
            "get_videos",
            "del_videos",
            "enable_video",
            "disable_video",
            "set_flip",
            "capt_img",
            "capt_video",
            "stop_capt_video",
            "format_sd",
            "standby",
            "restart",
            "turn_on_light",
            "turn_off_light",
            "sync_voice",
            "play_voice",
            "stop_audio_rtaudio",
            "del_visitor_records",
            "unlocking",
            "set_voice",
            "always_open",
            "remote_unlock",
            "threat_pwd",
            "add_user",
            "modify_user",
            "del_user",
            "set_mode",
            "del_user_pwd",
            "del_user_fp",
            "del_user_card",
            "add_user_fp",
            "add_user_card",
            "add_fp_user",
            "add_card_user",
            "cancel_input",
            "lock_picked_alarm",
            "cancel_add_cert",
            "ctrl/closing"

    };
    /**
     * Holds the elapsedRealtime of the last login start; 0 means no start is pending.
     */
    private long loginStartTime;

    /**
     * The JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class FaultReportManagerHolder {
        private static final FaultReportManager INSTANCE = new FaultReportManager();
    }

    public static FaultReportManager getInstance() {
        return FaultReportManagerHolder.INSTANCE;
    }

    /**
     * Drops URIs that match no tracked command, and drops records whose device id is empty.
     * elapsedRealtime keeps the five-minute window unaffected by wall-clock changes.
     */
    public void recordCmdFault(String devId, int status, String uri) {
        SpLogger.logDebug("FaultReportManager", "start deal cmd fault:" + devId + "#" + status + "#" + uri);

        if (!isTrackedCmd(uri)) {
            return;
        }
        SpLogger.logDebug("FaultReportManager", "cmd is match:" + uri);
        FaultRecord record = new FaultRecord();
        record.setDevId(devId);
        record.setErrorCode(status);
        record.setUri(uri);
        record.setCtime(SystemClock.elapsedRealtime());
        if (!TextUtils.isEmpty(devId)) {
            LinkedList<FaultRecord> records = faultQueues.get(devId);
            if (records == null) {
                records = new LinkedList<>();
            }
            // With two records stored, the new one is compared only with the latest. Faults at 0,
            // 1 and 3 minutes give 3 − 1 = 2 ≤ 5, so the queue is cleared and CMD_FAULT is sent. A
            // third fault at 10 minutes would instead leave the queue as [1 min, 10 min].
            if (records.size() >= 2) {
                FaultRecord head = records.getLast();
                if (head != null && (record.getCtime() - head.getCtime() <= 5 * 60 * 1000)) {
                    // The triggering record is not kept, so three more faults are needed before
                    // the next signal.
                    records.clear();
                    sendBroadcast(new Intent("com.yw.ywsmart.receiver.CMD_FAULT"));
                } else {
                    records.add(record);
                    records.removeFirst();
                }
            } else {
                records.add(record);
            }
            faultQueues.put(devId, records);
        }
    }

    /**
     * Returns true on the first allowedCommands entry that uri contains; a null or empty uri gives
     * false.
     */
    private boolean isTrackedCmd(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            for (String cmd : allowedCommands) {
                if (uri.contains(cmd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stage 0 restarts the timer and stage 1 ends it; any other value is ignored.
     */
    public void onLoginStage(int stage) {
        if (stage == 0) {
            loginStartTime = SystemClock.elapsedRealtime();
            SpLogger.logDebug("FaultReportManager", "report login start:" + loginStartTime);
        } else if (stage == 1) {
            // A stage 1 with no pending start returns at once, so a repeated stage 1 is not
            // measured twice.
            if (loginStartTime == 0) {
                return;
            }
            long time = SystemClock.elapsedRealtime();
            // A start at 100000 ms and an end at 125000 ms give 25000 ≥ 20000, so LOGIN_FAULT is
            // raised. An end at 115000 ms only logs the duration.
            if (time - loginStartTime >= 20 * 1000) {
                SpLogger.logDebug("FaultReportManager", "send login fault report");
                sendBroadcast(new Intent("com.yw.ywsmart.receiver.LOGIN_FAULT"));
            }
            SpLogger.logDebug("FaultReportManager", "report login end duration:" + (time - loginStartTime));
            loginStartTime = 0;
        }
    }

    private void sendBroadcast(Intent intent) {
        // Fault broadcasts are currently not sent.
    }

    /**
     * Sends the report through a signed HTTPS service on the ocs API; callback may be null.
     */
    public void uploadFaultReport(LogReport report, final ResultCallback<Boolean> callback) {
        LogApi logApi = ServiceFactory.createSignedService(LogApi.class, new RequestConfig.Builder().ocsApi().https(true).build());
        Call<ApiResponse<Void>> call = logApi.reportFault(report);
        call.enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // Uses the body's status field when a body is present, else the HTTP code, and
                // only 200 counts as success. An HTTP 200 whose body holds 401 reports (401,
                // false).
                int status = 0;
                ApiResponse<Void> resp = response.body();
                if (resp != null) {
                    status = resp.status;
                } else {
                    status = response.code();
                }
                if (callback != null) {
                    callback.onResultCallback(status, 200 == status);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable error) {
                if (callback != null) {
                    // Transport errors become a numeric code through HttpHelper and always report
                    // false.
                    callback.onResultCallback(HttpHelper.resolveErrorCode(error), false);
                }
            }
        });
    }
}
