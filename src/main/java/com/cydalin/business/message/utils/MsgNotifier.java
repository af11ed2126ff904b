/*
 * Turns incoming messages into status-bar notifications and handles taps on them. onNewMessage
 * builds a tap PendingIntent that carries the message's navigation extras and ids. It then posts
 * the message either as a grouped notification, which uses the fixed id 111 and raises the static
 * notificationCount, or as a standalone one with a random id. Once the count passes one, the
 * shared grouped notification becomes a summary. Tapping a notification runs
 * NotificationIntentReceiver, which opens the target screen and clears the message state; a tap or
 * a dismissal also reaches OnNotificationDeletedReceiver, which resets the count to zero.
 */
package com.cydalin.business.message.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.business.message.impl.MessageManager;
import com.cydalin.business.message.MessageProcessorProvider;
import com.cydalin.business.message.interfaces.IMsgNotifier;
import com.cydalin.business.message.bean.IEZMessage;
import com.cydalin.business.settings.SettingsManager;
import com.cydalin.business.settings.config.NotifySettings;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.core.db.bean.EZMessage;

import java.util.Random;

/**
 * 消息通知实现类
 */
public class MsgNotifier implements IMsgNotifier {

	/**
	 * 当前通知类是否有效
	 */
	public static boolean enabled = false;
	/**
	 * 通知的累计数
	 */
	static int notificationCount = 0;
	/**
	 * 通知配置
	 */
	public static NotifySettings settings = SettingsManager.getNotifySettings();

	/**
	 * 创建Pending-Intent，点击通知栏只时会触发这个Intent。
	 * @param context 上下文
	 * @param db_id db的id
	 * @param msg_id 消息id
	 * @param go 跳转的目标界面
	 * @param go_v 跳转目标界面的第二参数
	 * @param device_id 设备id
	 * @param no_home_id 家庭id
	 * @param isBox 是否是box
	 * @return PendingIntent
	 */
	public static PendingIntent buildPendingIntent(Context context, long db_id, long msg_id, 
			final String go, final String go_v, final String device_id, final int no_home_id, boolean isBox) {
		// The intent is explicit and aimed at the nested receiver, so a tap arrives as a
		// broadcast; the extras below are exactly what that receiver reads back.
		Intent clickIntent = new Intent(context, NotificationIntentReceiver.class);
		// Null or empty strings are not stored, so the receiver reads null for those keys.
		if (!TextUtils.isEmpty(go)) {
			clickIntent.putExtra("go", go);
		}
		if (!TextUtils.isEmpty(go_v)) {
			clickIntent.putExtra("go_v", go_v);
		}
		if (!TextUtils.isEmpty(device_id)) {
			clickIntent.putExtra("device_id", device_id);
		}
		// Numeric and boolean extras are always set; -1 is the absent value, and the receiver also
		// uses it as its default.
		clickIntent.putExtra("home_id", no_home_id);
		clickIntent.putExtra("isBox", isBox);
		clickIntent.putExtra("db_id", db_id);
		clickIntent.putExtra("msg_id", msg_id);
		// A fresh random request code keeps each PendingIntent distinct, because Android matches
		// PendingIntents by component and request code but not by extras; with flags 0, a matched
		// one would keep an older notification's extras.
		Random r = new Random();						
		return PendingIntent.getBroadcast(context, r.nextInt(), clickIntent, 0);
	}

	/**
	 * 显示通知消息-提示
	 * @param context 上下文
	 * @param title 标题
	 * @param text 显示内容
	 * @param intent PendingIntent
	 */
	private void showNotification(Context context, String title, String text, PendingIntent intent) {
		postNotification(context, title, text, intent, true);
	}

	/**
	 * 显示通知消息-提示
	 * @param context 上下文
	 * @param title 标题
	 * @param text 显示内容
	 * @param intent PendingIntent
	 * @param group 分组
	 */
	private void postNotification(Context context, String title, String text, PendingIntent intent, boolean group) {
		// Grouped posts share id 111 and raise the shared counter, so each one replaces the last;
		// other posts get a random id and stay as separate entries.
		int notifyId = 0;
		if (group) {
			notificationCount++;
			notifyId = 111;
		}else{
			notifyId = new Random().nextInt();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setWhen(System.currentTimeMillis());
		builder.setTicker(text);
		// Example: the first grouped message raises the count from 0 to 1 and shows its own title,
		// text and target. A second raises it to 2, and the notification becomes a summary
		// formatted with 2. Non-grouped posts never take this branch.
		if (group && notificationCount != 1) {
			/* Multiple Notifications */
			builder.setContentTitle(ResourceUtils.getString(2131165791));
			builder.setContentText(context.getResources().getString(2131165792, notificationCount));
			// The summary's tap target carries GoType NONE names and -1 ids, so the receiver skips
			// marking the message read and removing it; the empty device id is not stored.
			intent = buildPendingIntent(context, -1, -1, EZMessage.GoType.NONE.name(), EZMessage.GoType.NONE.name(), "", -1, false);
		} else {
			/* Single Notification */
			builder.setContentTitle(title);
			builder.setContentText(text);
		}
		builder.setContentIntent(intent);
		builder.setSmallIcon(2130838144);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (group) {
			// Drops the previous grouped notification before it is posted again under the same id.
			notificationManager.cancel(notifyId);
		}
		// Vibration and sound follow the notify settings and lights are always on; grouped and
		// non-grouped posts apply these the same way.
		int defaults = 0;
		if(settings.isVibrateEnabled())
		{
			defaults = defaults | Notification.DEFAULT_VIBRATE;
		}
		if(settings.isSoundEnabled())
		{
			defaults = defaults | Notification.DEFAULT_SOUND;
		}
		defaults = defaults | Notification.DEFAULT_LIGHTS;
		// Clearing any notification posted here fires OnNotificationDeletedReceiver, which resets
		// the grouped counter.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), new Intent(context, OnNotificationDeletedReceiver.class), 0);
		builder.setDeleteIntent(deletePendingIntent);
		builder.setDefaults(defaults);
		// The notification is removed from the bar when tapped.
		builder.setAutoCancel(true);
		notificationManager.notify(notifyId, builder.build());
	}

	/**
	 * Returns false for the listed go_v actions, matched case-insensitively, which sends them down
	 * the non-grouped path; a null go_v matches none and is grouped.
	 */
	private boolean isNotifiableAction(String go_v){
		if("JOIN_APPLY_APPROVED".equalsIgnoreCase(go_v) || 
				"JOIN_APPLY_REJECTED".equalsIgnoreCase(go_v) ||
				"NEW_USER_JOIN_APPLY".equalsIgnoreCase(go_v) || 
				"REMOVE_FROM_HOME".equalsIgnoreCase(go_v) ||
				"GRANT_HOME_PERM".equalsIgnoreCase(go_v) ||
				"UNBIND_DEVICE_FROM_HOME".equalsIgnoreCase(go_v) ||
				"USER_HAS_BEEN_DELETED".equalsIgnoreCase(go_v) ||
				"EVENT_MOTION_DETECT".equalsIgnoreCase(go_v) ){
			return false;
		}
		return true;
	}

	/**
	 * 显示通知消息-不提示
	 * @param context 上下文
	 * @param title 标题
	 * @param text 显示内容
	 * @param intent PendingIntent
	 */
	private void showSilentNotification(Context context, String title, String text, PendingIntent intent) {
		postNotification(context, title, text, intent, false);
	}

	/**
	 * 通知接收到的新消息
	 */
	@Override
	public void onNewMessage(Context context, IEZMessage msg) {
		Logger.info("MsgNotifier", "notifyNewMsg:msg=" + msg);
		// Any failure while building or posting is logged and swallowed, so the caller never sees
		// an exception.
		try {
			// Messages that are not EZMessage post nothing.
			if (msg instanceof EZMessage) {
				EZMessage ezMsg = (EZMessage)msg;
				String go = ezMsg.getGo();
				String go_v = ezMsg.getGo_v();
				// A null database id or home id becomes -1, which the receiver treats as absent.
				long id = ezMsg.getId() == null ? -1 : ezMsg.getId().longValue();
				int no_home_id = ezMsg.getHomeId() == null ? -1 : ezMsg.getHomeId().intValue();
				PendingIntent intent = buildPendingIntent(context, id, ezMsg.getMsgId(), go, go_v, ezMsg.getDeviceId(), no_home_id, ((EZMessage) msg).getInbox());
				if(isNotifiableAction(ezMsg.getGo_v())){
					showNotification(context, ezMsg.getTitle(), ezMsg.getText(), intent);
				}else{
					showSilentNotification(context, ezMsg.getTitle(), ezMsg.getText(), intent);
				}
			}
		} catch (Exception e) {
			Logger.error("MsgNotifier", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Runs on a notification tap: reads back the extras written by buildPendingIntent, updates
	 * message and home state, then opens the target screen.
	 */
	public static class NotificationIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info("MsgNotifier", "NotificationIntentReceiver:onReceive...");
			try {
				String go = intent.getStringExtra("go"); 
				String go_v = intent.getStringExtra("go_v");
				String device_id = intent.getStringExtra("device_id");
				int no_home_id = intent.getIntExtra("home_id", -1);
				boolean isBox = intent.getBooleanExtra("isBox", false);
				long db_id = intent.getLongExtra("db_id", -1);
				long msg_id = intent.getLongExtra("msg_id", -1);
				// The factory may return null; then no screen opens, but the read-marking and
				// removal below still run.
				Intent target = MessageIntentFactory.createIntent(context, go, go_v, device_id, no_home_id, isBox);
				// For an approved join, the message's home becomes the current home.
				if("JOIN_APPLY_APPROVED".equalsIgnoreCase(go_v)){//加入申请通过后保存当前家庭
					User user = UserManager.getInstance().getCurrentUser();
					Logger.info("MsgNotifier", "CUSTOM_GO_JOIN_APPLY_APPROVED: save cur home=" + no_home_id);
					FamilyStorage.setFamilyId(no_home_id);
				}
				// -1 means no id, as with the summary notification or a message that has no
				// database id.
				if(db_id != -1){ 
					MessageManager.getInstance(context).markMsgsAsRead(new long[]{db_id});
				}
				if(msg_id != -1){
					MessageProcessorProvider.getInstance().removeMessage(msg_id);
				}
				if(target != null){
					context.startActivity(target);
				}
				// A tap does not count as clearing, so this explicit broadcast is what resets the
				// grouped counter after a tap.
				Intent deleteIntent = new Intent(context, OnNotificationDeletedReceiver.class);
				context.sendBroadcast(deleteIntent);
			} catch (Exception e) {
				Logger.error("MsgNotifier", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 接收通知消息删除的广播
	 */
	public static class OnNotificationDeletedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the reset, the next grouped message shows its own title and text again.
			synchronized (MsgNotifier.class) {
				Logger.info("MsgNotifier", "OnDeletedReceiver.onReceive:clear notification");
				notificationCount = 0;
			}
		}
	}
}
