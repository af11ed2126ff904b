/*
 * Shows incoming-call notifications. postCallNotification fills NotifyParams from an SMessage; its
 * content intent opens MdbCallActivity with the device id and an image URL. showNotification then
 * posts on the "_call" channel with accept and reject actions and a full-screen intent. Accept
 * opens the device detail screen or a warning dialog, depending on whether the device belongs to a
 * home. Reject sends a broadcast that MessageNotifyReceiver handles by cancelling the
 * notification. The builder only names the channel id, so createChannel must run first on API 29
 * and later. showFullScreenTipIfNeeded offers the channel settings when the channel importance has
 * been lowered. One shared instance is reached through getInstance.
 */
package com.cydalin.ui.message.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.cydalin.business.message.MessageFields;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.message.activity.WarningMessageDialogActivity;
import com.cydalin.ui.view.CustomDialog;

import java.util.HashMap;
import java.util.Random;

import app.component.AppServices;

public class CallNotifier {
    /**
     * Guards repeat calls on the shared instance. It is set before any work, so a call where the
     * version check fails or no manager is returned still counts as done.
     */
    private boolean channelCreated = false;

    public static CallNotifier getInstance() {
        return InstanceHolder.instance;
    }

    public void createChannel(Context context) {
        if (channelCreated)
            return;
        channelCreated = true;
        context = context.getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created only on API 29 and later, the same check used for full-screen support.
        if (supportsFullScreenIntent() && notificationManager != null) {
            String id = context.getPackageName() + "_call";
            NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.notifier_call_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            // The default ringtone with ringtone usage makes the notification ring like a phone
            // call, not a short alert.
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showFullScreenTipIfNeeded(final Context context) {
        if (!supportsFullScreenIntent()) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        final NotificationChannel channel = notificationManager.getNotificationChannel(context.getPackageName() + "_call");
        // Shows no tip if the channel does not exist yet or its importance is above DEFAULT. For
        // example, a user who lowered it to DEFAULT gets the dialog.
        if (channel == null ||
                channel.getImportance() > NotificationManager.IMPORTANCE_DEFAULT) {
            return;
        }
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageRes(R.string.notifier_set_full_screen_intent_tips);
        dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                // Only the right (OK) button opens this channel's settings screen; either button
                // closes the dialog.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                    context.startActivity(intent);
                }
                customDialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Type 2 messages carry their image under the image-URL field; other types use the capture
     * info. The result may be null, and it is passed on as the "imgCloudUrl" extra.
     */
    public String getImageUrl(SMessage msg) {
        HashMap<String, Object> ex = msg.getEx();
        String imgUrl = null;
        if (MessageFields.getType(ex) == 2) {
            imgUrl = MessageFields.getImgUrl(ex);
        } else {
            imgUrl = MessageFields.getCapInfo(msg.getEx());
        }
        return imgUrl;
    }

    public void postCallNotification(SMessage msg) {
        NotifyParams params = new NotifyParams();
        Context context = App.getInstance().getAppContext();
        params.title = context.getString(R.string.notifier_call_action_title);
        params.text = context.getString(R.string.notifier_call_action_content);
        // A random id per call keeps simultaneous calls as separate notifications. The same id
        // goes into the reject and accept intents so each can refer back to this notification.
        params.notifyId = new Random().nextInt();
        params.deviceId = msg.getBody().getBasicInfo().getDevId();
        params.contentIntent = createMdbCallIntent(context, msg);
        showNotification(params);
    }


    /**
     * Uses the receiver's action with REJECT set, so onReceive cancels the notification named by
     * NOTIFY_ID. A random request code keeps one call's reject intent from overwriting another's.
     */
    private PendingIntent createRejectIntent(Context context, int notifyId) {
        Intent intent = new Intent(MessageNotifyReceiver.notifyAction);
        intent.putExtra(MessageNotifyReceiver.KEY_REJECT, true);
        intent.putExtra("NOTIFY_ID", notifyId);
        return PendingIntent.getBroadcast(context, new Random().nextInt(), intent, 0);
    }

    /**
     * True from API 29 (Q) upward.
     */
    public static boolean supportsFullScreenIntent() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * The channel id must match the one createChannel creates; on API 29 and later, posting to a
     * channel that does not exist shows nothing.
     */
    private void showNotification(NotifyParams params) {
        Context context = App.getInstance().getAppContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(null, context.getString(R.string.notifier_call_action_reject), createRejectIntent(context, params.notifyId)).build();

        NotificationCompat.Action action1 =
                new NotificationCompat.Action.Builder(null, context.getString(R.string.notifier_call_action_accept),
                        createDeviceIntent(context, params.deviceId, params.notifyId)).build();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName() + "_call");
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setTicker(params.text);
        mBuilder.setContentTitle(params.title);
        mBuilder.setContentText((CharSequence) params.text);
        mBuilder.setSmallIcon(context.getApplicationInfo().icon);
        mBuilder.setAutoCancel(true);
        // Removed automatically after 60 000 ms if nobody acts on it.
        mBuilder.setTimeoutAfter(60 * 1000L);

        // Accept is added before reject, so it is listed first.
        mBuilder.addAction(action1);
        mBuilder.addAction(action);

        // Without a content intent there is neither a full-screen launch nor a tap action. When
        // present, the same intent serves both, with the high-priority flag set.
        if (params.contentIntent != null) {
            mBuilder.setFullScreenIntent(params.contentIntent, true);
            mBuilder.setContentIntent(params.contentIntent);
        }

        Notification notification = mBuilder.build();

        notificationManager.notify(params.notifyId, notification);
    }

    /**
     * FLAG_ONE_SHOT lets this intent be sent only once, whether from the full-screen launch or a
     * tap.
     */
    private PendingIntent createMdbCallIntent(Context context, SMessage msg) {
        Intent intent = new Intent(context, MdbCallActivity.class);
        intent.putExtra("deviceId", msg.getBody().getBasicInfo().getDevId());
        intent.putExtra("imgCloudUrl", getImageUrl(msg));

        return PendingIntent.getActivity(context, new Random().nextInt(),
                intent, PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent createDeviceIntent(Context context, String deviceId, int notifyId) {
        Intent intent;
        // A device with a home opens its detail screen with playback forced and marked as coming
        // from a ring call. Otherwise a confirm dialog is shown with cancel and OK buttons.
        if (AppServices.getFamilyManager().hasHome(deviceId)) {
            intent = new Intent(context, DeviceDetailActivity.class);
            intent.putExtra("group_id", -1);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("ForcePlay", true);
            intent.putExtra("from_ring_call", true);
        } else {
            intent = new Intent(context, WarningMessageDialogActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("key_msg_title", context.getResources().getString(R.string.common_dialog_title));
            intent.putExtra("key_msg_text", context.getResources().getString(R.string.dialog_call_hint));
            intent.putExtra("eventState", 0);
            intent.putExtra("left_btn_name", context.getResources().getString(R.string.btn_cancle));
            intent.putExtra("right_btn_name", context.getResources().getString(R.string.btn_ok));
            intent.putExtra("talk_voice", 0);
        }
        // Both targets receive the notification id.
        intent.putExtra("NOTIFY_ID", notifyId);
        // FLAG_CANCEL_CURRENT together with a random request code makes sure each accept intent
        // carries this call's extras.
        return PendingIntent.getActivity(context, new Random().nextInt(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(notifyId);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once, even with concurrent callers.
     */
    private static class InstanceHolder {
        static CallNotifier instance = new CallNotifier();
    }
}
