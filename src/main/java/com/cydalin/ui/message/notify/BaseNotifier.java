/*
 * Builds and posts message notifications for subclasses. showNotification turns a NotifyParams
 * into a platform notification, attaching its content intent and a delete broadcast that carries
 * the notification id back to MessageNotifyReceiver. On Android O and later it first creates a
 * high-importance channel, one for silent mode and one for normal mode; older versions use the
 * compat builder with the same settings. Subclasses may override createDeleteIntent and
 * onNotifyRemove, and call dispatchNotification to hand a GoMessage to HomeGoAction for
 * navigation.
 */
package com.cydalin.ui.message.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.HomeGoAction;

import java.util.Random;

abstract public class BaseNotifier {

    /**
     * Read from the App singleton when each notifier is constructed, so App must already be
     * initialized when a subclass instance is created, including a static one such as
     * MessageNotifyManager's.
     */
    protected Context context = App.getInstance().getAppContext();

    /*
     * 通知被删除时的意图，由MessageNotifyReceiver的onReceive()处理
     * */
    protected Intent createDeleteIntent() {
        return MessageNotifyReceiver.buildDeleteIntent();
    }

    /**
     * Each call uses a fresh random request code. Otherwise delete intents that differ only in
     * extras would share one PendingIntent, and its NOTIFY_ID would be the first one stored.
     */
    private PendingIntent createDeletePendingIntent(int notifyId, boolean cancelPrevious) {
        Intent intent = createDeleteIntent();
        // Lets onNotifyRemove tell which notification was dismissed; MessageNotifyManager resets
        // its unread count only for id 0x111.
        intent.putExtra("NOTIFY_ID", notifyId);
        return PendingIntent.getBroadcast(
                context,
                new Random().nextInt(),
                intent, 0);
    }
    // 按消息类型执行跳转
    protected void dispatchNotification(GoMessage msg) {
        // The GoMessage type decides which navigation HomeGoAction performs.
        new HomeGoAction(context, msg.type).startAction(msg);
    }

    public void onNotifyRemove(Intent intent) {
        SpLogger.logDebug("notify", "onNotifyRemove");
    }

    protected void showNotification(NotifyParams params) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;

        // Silent gives lights only; otherwise lights, sound and vibration.
        int flag = getNotifyFlags(params.silent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's sound and vibration stay fixed once it exists, so each mode needs its
            // own id, e.g. "<package>_msg_silent" for silent. Calling createNotificationChannel
            // again on every post does not reset an existing channel's sound settings.
            String id = context.getPackageName() + (params.silent ? "_msg_silent" : "_msg");
            NotificationChannel channel = new NotificationChannel(id, params.silent ? "静默消息通知" : "消息通知",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            if (params.silent) {
                // From O onward the channel, not setDefaults, controls sound and vibration, so the
                // silent channel must turn both off itself.
                channel.setSound(null, null);
                channel.enableVibration(false);
            }
            notificationManager.createNotificationChannel(channel);
            Notification.Builder mBuilder = new Notification.Builder(context, channel.getId())
                    .setTicker(params.text)
                    .setContentTitle(params.title)
                    .setContentText(params.text)
                    .setSmallIcon(context.getApplicationInfo().icon);

            PendingIntent contentIntent = params.contentIntent;
            if (contentIntent != null) {
                mBuilder.setContentIntent(contentIntent);
            }
            mBuilder.setDeleteIntent(createDeletePendingIntent(params.notifyId, params.cancelPrevious));
            mBuilder.setDefaults(flag);
            mBuilder.setAutoCancel(true);
            notification = mBuilder.build();
        } else {
            // Pre-O path; the channel id passed here has no effect below O.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName() + "msg");
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setTicker(params.text);
            mBuilder.setContentTitle(params.title);
            mBuilder.setContentText((CharSequence) params.text);
            mBuilder.setSmallIcon(context.getApplicationInfo().icon);

            PendingIntent contentIntent = params.contentIntent;
            if (contentIntent != null) {
                mBuilder.setContentIntent(contentIntent);
            }
            mBuilder.setDeleteIntent(createDeletePendingIntent(params.notifyId, params.cancelPrevious));
            mBuilder.setDefaults(flag);
            mBuilder.setAutoCancel(true);
            notification = mBuilder.build();
        }


        // When set, any notification already shown under this id is removed before the new one is
        // posted, e.g. MessageNotifyManager's 0x111 summary.
        if (params.cancelPrevious) {
            notificationManager.cancel(params.notifyId);
        }

        // Posting with an id that is still shown replaces that notification.
        notificationManager.notify(params.notifyId, notification);
    }

    // 声音，震动，通知灯
    private int getNotifyFlags(boolean silent) {
        // Lights are always on; sound and vibration are added only when not silent, e.g.
        // silent=false gives DEFAULT_LIGHTS | DEFAULT_SOUND | DEFAULT_VIBRATE.
        int flag = Notification.DEFAULT_LIGHTS;

        if (!silent) {
            flag |= Notification.DEFAULT_SOUND;
            flag |= Notification.DEFAULT_VIBRATE;
        }

        return flag;
    }
}
