/*
 * Shows app upgrade progress as a notification, on top of the upgrade checking that its parent
 * UpdateService runs. A start intent with is_upgrade set stores the apk name and posts the
 * notification at 0 percent. It then registers a receiver for three upgrade actions, replacing any
 * receiver from an earlier start. showProgress sets the icon, title and tap target, so it must
 * come before updateProgress. Both rely on onCreate having created the manager and builder.
 */
package com.cydalin.business.upgrade;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;

import com.cydalin.common.util.Logger;
import com.cydalin.ehouse.R;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.activity.UpgradeActivity;

public class EzService extends UpdateService {

	public static boolean running = false;
    
	UpgradeReceiver upgradeReceiver = null;
	NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	int notificationId = 0;
	public String apkName = null;
    
	/**
	 * Builds the stack for PendingIntent.getActivities. The last intent, UpgradeActivity, is the
	 * one shown. MainActivity, started as a fresh task with the from_notif extra, sits beneath it
	 * so Back leads there.
	 */
	private Intent[] buildContentIntents(Context context, Boolean isSuccess) {
		Intent[] contentIntents = new Intent[2];
		contentIntents[0] = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
		contentIntents[0].putExtra("from_notif", true);

		contentIntents[1] = new Intent(context, UpgradeActivity.class);
		contentIntents[1].setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
		                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return contentIntents;
	}
	
	public void showProgress(int progress) {

		notificationBuilder.setWhen(System.currentTimeMillis());

		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh the same
		// PendingIntent instead of adding a new one.
		PendingIntent contentIntent = PendingIntent.getActivities(this, 0,
		                buildContentIntents(this, false), PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(contentIntent);

		notificationBuilder.setSmallIcon(R.drawable.common_type2_refresh);
		notificationBuilder.setContentTitle(apkName);

		// The maximum is 100, so progress is a percentage. Notifying with the fixed notificationId
		// replaces the one notification rather than stacking new ones.
		notificationBuilder.setProgress(100, progress, false);
		notificationManager.notify(notificationId, notificationBuilder.build());
	}
	
	/**
	 * Only moves the bar; the icon, title and tap target stay as the last showProgress left them
	 * on the shared builder.
	 */
	public void updateProgress(int progress) {
		notificationBuilder.setProgress(100, progress, false);
		notificationManager.notify(notificationId, notificationBuilder.build());
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("ttlu", "onCreate...");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (upgradeReceiver != null) {
			unregisterReceiver(upgradeReceiver);
			upgradeReceiver = null;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("ttlu", "onStartCommand:intent=" + intent);
		// The intent can be null when the system restarts the service; then no notification or
		// receiver is set up.
		if (intent != null) {
			boolean isUpgrade = intent.getBooleanExtra("is_upgrade", false);
			if (isUpgrade) {
				apkName = intent.getStringExtra("apk_name");
				showProgress(0);
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.e1719.app.upgrade");
				filter.addAction("com.e1719.app.upgrade.installing");
				filter.addAction("com.e1719.app.upgrade.installerr");
				// Unregistering first keeps repeated upgrade starts from leaving more than one
				// receiver registered.
				if (upgradeReceiver != null) {
					unregisterReceiver(upgradeReceiver);
				}
				upgradeReceiver = new UpgradeReceiver(this);
				registerReceiver(upgradeReceiver, filter);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
