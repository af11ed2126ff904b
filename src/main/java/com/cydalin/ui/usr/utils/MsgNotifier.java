/*
 * Turns incoming message events into system notifications and alert screens. notifyNewMsg posts a
 * separate notification for each message whose go_v is one of the join events. It folds the rest
 * into one grouped notification under a fixed id. The grouped notification's running total lives
 * in the static notificationCount until the user dismisses a notification and
 * OnNotificationDeletedReceiver resets it. Doorbell, danger and warning callbacks instead open or
 * reuse screens on the activity at the top of ActivityStack. Every notification's tap target comes
 * from createIntent, which carries a message as JSON to a broadcast receiver.
 */
package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.cydalin.business.message.MessageBus;
import com.cydalin.business.message.listener.MessageListener;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.main.ActivityStack;
import com.cydalin.ui.DoorlockNavigator;
import com.cydalin.ui.device.activity.DoorBellDialogActivity;
import com.cydalin.ui.device.activity.DoorBellStartActivity;
import com.cydalin.ui.home.activity.AlarmDialogActivity;
import com.cydalin.ui.usr.activity.WarningMessageDialogActivity;

import java.util.List;
import java.util.Random;
import com.cydalin.spotmau.R;

/**
 * 负责处理消息监听，显示通知等一系列操作
 */
public class MsgNotifier implements MessageListener {

    /**
     * 通知数量总数，用于合并动态通知的标题
     */
    static int notificationCount;
    public static boolean enabled = false;
    /**
     * 系统设置的接收对象
     */
    public static SettingsManager settings = SettingsProvider.getSettings();

    /**
     * 获取未读消息数量
     *
     * @return 未读消息数量
     */
    private static long getUnreadCount() {
        // Queries MessageBus with the arguments as given; onReceiveWarningMsg only tests the
        // result for being above zero.
        return MessageBus.getInstance().getUnreadCount(-1, new int[]{4});
    }

    /**
     * 创建一个空跳转通知
     *
     * @param context 上下文
     * @return 空通知
     */
    public static PendingIntent createEmptyIntent(Context context) {
        // Builds a placeholder message with -1 ids and home, go and go_v of NONE, an empty device
        // id and inbox false, then wraps it like a real message. Summary notifications use it
        // because they stand for several messages and have no single one to open.
        EZMessage message = new EZMessage();
        message.setId(-1L);
        message.setMsgId(-1L);
        message.setGo(EZMessage.GoType.NONE.name());
        message.setGo_v(EZMessage.GoType.NONE.name());
        message.setDeviceId("");
        message.setHomeId(-1);
        message.setInbox(false);
        return createIntent(context, message);
    }

    private static void startAlertActivity(Context context, String deviceID, int homeID, String homeName, String text) {
        Context currentContext = ActivityStack.getInstance().getCurrentContext();
        // An existing activity context starts the doorbell screen with CLEAR_TOP and SINGLE_TOP,
        // reusing an instance already in its stack. Without one, the passed context is used with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when a non-activity context starts an
        // activity.
        if (currentContext != null) {
            currentContext.startActivity(
                    DoorlockNavigator.getDoorBellIntent(context, deviceID, homeID, homeName,
                            text, (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP))
            );
        } else {
            //直接新建
            DoorlockNavigator.startDoorBell(context, deviceID, homeID, homeName,
                    text, (Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }

    /**
     * 显示通知
     *
     * @param context 上下文
     * @param title   通知标题
     * @param body    通知内容
     * @param intent  转跳
     */
    private void showNotification(Context context, String title, String body, PendingIntent intent, boolean isFirst) {
        // Ungrouped, so buildNotification gives it a random id and it adds a new entry instead of
        // replacing one.
        buildNotification(context, title, body, intent, false, isFirst);
    }

    /**
     * 显示通知，默认合并通知的数量超出一条，则合并通知
     *
     * @param context 上下文
     * @param title   通知标题
     * @param body    通知内容
     * @param intent  转跳
     */
    private void showGroupedNotification(Context context, String title, String body, PendingIntent intent, boolean isFirst, int count) {
        // The total grows across batches until OnNotificationDeletedReceiver zeroes it. Example:
        // from 0, a batch of 1 gives 1 and shows that message's own title, text and intent. A
        // later batch of 2 gives 3, so the title becomes the generic warning title, the body is
        // formatted with 3 and the tap target is the empty intent.
        notificationCount = notificationCount + count;
        if (notificationCount > 1) {
            title = ResourceUtils.getString(R.string.notification_warning_title);
            body = context.getResources().getString(R.string.nofification_unread_format, notificationCount);
            intent = MsgNotifier.createEmptyIntent(context);
        }
        buildNotification(context, title, body, intent, true, isFirst);
    }

    /**
     * 真正创建通知栏显示
     */
    private void buildNotification(Context context, String title, String body, PendingIntent intent, boolean group, boolean isFirst) {
        // Grouped notifications share id 111, so each one replaces the last; the others get a
        // random id and stand alone.
        int notifyID = group ? 111 : new Random().nextInt();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setWhen(System.currentTimeMillis());
        builder.setTicker(body);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setContentIntent(intent);
        builder.setSmallIcon(R.drawable.app_logo);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (group) {
            // Cancelling the fixed id first removes the old grouped entry before it is posted
            // again.
            manager.cancel(notifyID);
        }
        // Bit 0x4 is always set. 0x2 is added only when vibration is on in settings, and 0x1 only
        // when sound is on, but neither is added when isFirst is true.
        int defaults = 0x4;
        boolean enable = settings.isVibrateEnabled();
        if (!isFirst && enable) {
            defaults |= 0x2;
        }
        boolean soundAndVib = settings.isSoundEnabled();
        if (!isFirst && soundAndVib) {
            defaults |= 0x1;
        }
        //清空
        Intent deleteIntent = new Intent(context, OnNotificationDeletedReceiver.class);
        // Dismissing the notification sends this broadcast to OnNotificationDeletedReceiver; the
        // random request code gives each notification its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), deleteIntent, 0);
        builder.setDeleteIntent(pendingIntent);

        builder.setDefaults(defaults);
        // Tapping the notification also removes it.
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        manager.notify(notifyID, notification);
    }

    /**
     * 判断是否是加入事件
     *
     * @param goV GoV 通知带上的跳转字符串
     * @return 是true, 否则false
     */
    private boolean isJoinEvent(String goV) {
        // Matches case-insensitively; a null goV matches none of these and returns false, so that
        // message goes down the grouped path.
        return "JOIN_APPLY_APPROVED".equalsIgnoreCase(goV)
                || "JOIN_APPLY_REJECTED".equalsIgnoreCase(goV)
                || "NEW_USER_JOIN_APPLY".equalsIgnoreCase(goV)
                || "REMOVE_FROM_HOME".equalsIgnoreCase(goV)
                || "GRANT_HOME_PERM".equalsIgnoreCase(goV)
                || "UNBIND_DEVICE_FROM_HOME".equalsIgnoreCase(goV)
                || "USER_HAS_BEEN_DELETED".equalsIgnoreCase(goV)
                || "EVENT_RINGING_BELL".equalsIgnoreCase(goV)
                || "SYS_APP_UPGRADE".equalsIgnoreCase(goV);
    }

    /**
     * 传递一个消息
     *
     * @param context 上下文
     * @param message EZMessage
     * @return PendingIntent
     */
    public static PendingIntent createIntent(Context context, EZMessage message) {
        // The message travels as JSON in the ez_message extra, so the receiver rebuilds it from
        // that string.
        Intent intent = new Intent(context, MsgNotifier$NotificationIntentReceiver.class);
        intent.putExtra("ez_message", JsonUtils.toJson(message));
        // These intents differ only in extras, which PendingIntent matching ignores. The random
        // request code keeps a later notification from reusing an earlier one's PendingIntent and
        // its old extras.
        return PendingIntent.getBroadcast(context, new Random().nextInt(), intent, 0);
    }

    @Override
    public void onUnreadCountChanged(Context context, int unreadCount) {
        // Posts a standalone notification with a random id on each call, so repeated changes add
        // entries rather than update one; the tap target is the empty intent.
        PendingIntent intent = MsgNotifier.createEmptyIntent(context);
        String title = ResourceUtils.getString(R.string.notification_warning_title);
        String body = context.getResources().getString(R.string.nofification_new_alarm_42_format, unreadCount);
        buildNotification(context, title, body, intent, false, false);
    }

    @Override
    public void onReceiveDoorBellMsg(Context context, EZMessage msg) {
        if (msg != null) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            Logger.debug("MsgNotifier", "onReceiveDoorBellMsg:top=" + activity);
            // If a doorbell screen is already on top, it is reused to show the new ring; otherwise
            // a doorbell screen is started through startAlertActivity.
            if (activity != null && (activity instanceof DoorBellDialogActivity || (activity instanceof DoorBellStartActivity)))
                DoorlockNavigator.showDoorBell(activity, msg.getDeviceId(),
                        msg.getHomeId(),
                        msg.getHomeName(), msg.getText());
            else
                startAlertActivity(context, msg.getDeviceId(),
                        msg.getHomeId(),
                        msg.getHomeName(), msg.getText());
        }
    }

    @Override
    public void notifyNewMsg(Context context, List<EZMessage> msgList) {
        Logger.debug("MsgNotifier", "notifyNewMsg:msgList");
        try {
            // Null or empty input posts nothing and leaves notificationCount unchanged.
            if (msgList == null || msgList.isEmpty()) {
                return;
            }
            // isFirst is passed inverted: the first join message gets false, so it may sound or
            // vibrate, and later ones get true and stay silent. Example: three join messages pass
            // false, true, true.
            boolean isFirst = true;
            EZMessage unReadMsg = null;
            int unreadCount = 0;


            for (EZMessage ezMessage : msgList) {
                // Null entries are skipped and counted nowhere.
                if (ezMessage == null) {
                    continue;
                }
                if (isJoinEvent(ezMessage.getGo_v())) {
                    PendingIntent intent = MsgNotifier.createIntent(context, ezMessage);
                    showNotification(context, ezMessage.getTitle(), ezMessage.getText(), intent, !isFirst);
                    isFirst = false;
                } else {
                    // The first non-join message supplies the title, text and tap target, which
                    // are shown only if the running total stays at one.
                    if (unReadMsg == null) {
                        unReadMsg = ezMessage;
                    }
                    unreadCount++;
                }
            }
            if (unreadCount > 0 && unReadMsg != null) {
                PendingIntent intent = MsgNotifier.createIntent(context, unReadMsg);
                // One grouped notification per batch, adding the batch's non-join count to the
                // running total; isFirst false lets it sound or vibrate according to settings.
                showGroupedNotification(context, unReadMsg.getTitle(), unReadMsg.getText(), intent, false, unreadCount);
            }
        } catch (Exception e) {
            // Any failure is logged and dropped, so notifications already posted for earlier
            // messages in the batch stay.
            Logger.error("MsgNotifier", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onReceiveDangerMsg(Context context, EZMessage msg) {
        if (msg != null) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            Logger.debug("MsgNotifier", "onReceiveDangerMsg:top=" + activity);

            // An open warning dialog is closed before the danger alarm is shown.
            if (activity instanceof WarningMessageDialogActivity) {
                activity.finish();
            }
            DoorlockNavigator.showDangerAlarm(activity, msg.getLevel(), -1);
        }
    }

    @Override
    public void onImportantMessages(Context context, List<EZMessage> importantList) {
        //处理重要消息数量提示
        PendingIntent intentIm = MsgNotifier.createEmptyIntent(context);
        String titleIm = ResourceUtils.getString(R.string.notification_warning_title);
        int importantCount = 0;
        // Only messages flagged important are counted; with none, no notification is posted.
        for (EZMessage importantMsg : importantList) {
            if (importantMsg.isImportant()) {
                importantCount++;
            }
        }
        if (importantCount != 0) {
            String bodyIm = context.getResources().getString(R.string.nofification_new_alarm_notice_format, importantCount);
            buildNotification(context, titleIm, bodyIm, intentIm, false, false);
        }
    }

    @Override
    public void onReceiveWarningMsg(Context context, EZMessage msg) {
        if (msg != null) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            Logger.debug("MsgNotifier", "onReceiveWarningMsg:top="
                    + (activity != null ? activity.getClass().getSimpleName() : null));
            // No dialog is shown when no activity is on top or when an alarm dialog is already on
            // top.
            if (activity != null && !(activity instanceof AlarmDialogActivity)) {
                long unreadCount = getUnreadCount();
                Logger.debug("MsgNotifier", "onReceiveWarningMsg:unReadCount=" + unreadCount);
                // Any unread count above zero shows the generic new-messages dialog with type 4.
                // This message's own title and text are used, with type 3, only when the count is
                // zero.
                if (unreadCount > 0) {
                    DoorlockNavigator.showAlarmDialog(activity, ResourceUtils.getString(R.string.ezviz42_dialog_exist_new_msg_title),
                            ResourceUtils.getString(R.string.ezviz42_dialog_exist_new_msg_content),
                            4);
                } else {
                    DoorlockNavigator.showAlarmDialog(activity, msg.getTitle(), msg.getText(), 3);
                }
            }
        }
    }

    /**
     * 通知显示的广播接收响应类
     */
    public static class OnNotificationDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Zeroing the total makes the next grouped notification count only its own batch.
            // Example: with a total of 5, the user dismisses it, and a next batch of 1 gives 1 and
            // shows that message directly.
            synchronized (MsgNotifier.class) {
                Logger.debug("MsgNotifier", "OnDeletedReceiver.onReceive:clear notification");
                MsgNotifier.notificationCount = 0;
            }
        }
    }
}
