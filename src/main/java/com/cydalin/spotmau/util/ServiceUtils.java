/*
 * Moves a Service to the foreground on Android O and later with a silent, low-importance
 * notification channel, then honours a stop request recorded for that service class in a static
 * set. Below O it returns at once and also skips that bookkeeping.
 */
package com.cydalin.spotmau.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.cydalin.common.log.SpLogger;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class ServiceUtils {
    private static Set<String> runningServices = new HashSet<>();
    private static Set<String> stopPendingServices = new HashSet<>();

    public static void promoteToForeground(final Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        SpLogger.logDebug(ServiceUtils.class.getSimpleName(), "name == " + service.getPackageName() + " in == " + service.getClass().getSimpleName());
        // The channel id is the package name plus "_background", so all services of the app share
        // one channel.
        NotificationChannel channel =
                new NotificationChannel(service.getPackageName() + "_background", "后台服务", NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the service is not promoted, but the set bookkeeping below
        // still runs.
        if (null != nm) {
            nm.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(service.getApplicationContext(), channel.getId()).build();
            service.startForeground(+1, notification);
        }
        runningServices.remove(service.getClass().getName());
        // A class name in stopPendingServices means a stop arrived earlier; the service stops
        // itself right after being promoted, and the entry is cleared.
        if (stopPendingServices.contains(service.getClass().getName())) {
            stopPendingServices.remove(service.getClass().getName());
            service.stopSelf();
        }
    }
}
