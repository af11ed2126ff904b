/*
 * Arms and cancels the single wake-up alarm that delivers AlarmHeartReceiver broadcasts. A lazily
 * created singleton builds one PendingIntent from the application context. startAlarm picks the
 * most exact AlarmManager call the running platform version offers.
 */
package com.cydalin.spotmau.communication.gpb.task;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;

/**
 * 心跳定时任务
 */

public class AlarmHeartScheduler {

    private AlarmManager alarmManager;

    private PendingIntent pendingIntent;

    private int sdkVersion;

    private AlarmHeartScheduler() {

        Context context = App.getInstance().getApplication().getApplicationContext();

        if (context != null) {
            Intent intent = new Intent(context, AlarmHeartReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent. A new
            // startAlarm therefore replaces any pending heartbeat alarm instead of adding one, and
            // stopAlarm can cancel it.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            sdkVersion = Build.VERSION.SDK_INT;
            SpLogger.logDebug("gpb#AlarmHeartTask", "startAlarm targetSdkVersion:" + sdkVersion);
        }
    }

    /**
     * When the context was missing, alarmManager is null and the call does nothing. The delay is
     * counted from the wall clock, and RTC_WAKEUP wakes the device.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void startAlarm(int delayTime) {
        if (alarmManager != null) {
            SpLogger.logDebug("gpb#AlarmHeartTask", "startAlarm: time=" + delayTime);
            // Before API 19 set is already exact. From API 19 setExact is needed for exact timing.
            // From API 23 setExactAndAllowWhileIdle also fires during Doze.
            if (sdkVersion < 19) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
            } else if (sdkVersion < 23) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
            }

        }
    }

    public void stopAlarm() {
        try {
            if (alarmManager != null) {
                SpLogger.logDebug("gpb#AlarmHeartTask", "stopAlarm");
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            SpLogger.logError("gpb#AlarmHeartTask", "stop alarm:" + e.toString());
        }
    }

    public static AlarmHeartScheduler getInstance() {
        return Holder.instance;
    }

    /**
     * The holder class defers building the scheduler until the first getInstance, and the JVM's
     * class initialisation makes that happen once.
     */
    private static class Holder {
        private static final AlarmHeartScheduler instance = new AlarmHeartScheduler();
    }
}
