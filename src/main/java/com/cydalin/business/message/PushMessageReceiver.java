/*
 * Hands received broadcasts to PushMessageService while holding a partial wake lock so the CPU
 * stays awake. onReceive redirects the intent to the service and calls beginStartingService, which
 * creates the shared lock once, acquires it and starts the service. finishStartingService stops
 * the service by start id and releases the lock only if that stop succeeded. Both static methods
 * synchronize on the same object.
 */
package com.cydalin.business.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.cydalin.common.util.Logger;

public class PushMessageReceiver extends BroadcastReceiver {
	static PowerManager.WakeLock wakeLock;
	static final Object lock = new Object();

	/**
	 * 停止服务，成功后释放唤醒锁
	 */
	public static void finishStartingService(Service service, int startId) {
		synchronized (lock) {
			if (wakeLock != null) {
				// stopSelfResult returns false when a newer start id has arrived, so the lock
				// stays held while later requests are still pending.
				boolean stopWaitLock = service.stopSelfResult(startId);
				if (stopWaitLock) {
					Logger.debug("PushMessageReceiver", "finishStartingService:release...");
					wakeLock.release();
				}
			}
		}
	}

	/**
	 * 获取唤醒锁并启动服务
	 */
	public static void beginStartingService(Context context, Intent intent) {
		synchronized (lock) {
			if (wakeLock == null) {
				Logger.debug("PushMessageReceiver", "beginStartingService:new wake lock...");
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// 创建 唤醒锁
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartingPushMessageService");
				// Not reference counted, so one release drops the lock however many acquires came
				// before it.
				wakeLock.setReferenceCounted(false);
			}
			Logger.debug("PushMessageReceiver", "beginStartingService:acquire...");
			// 加锁
			wakeLock.acquire();
			Logger.debug("PushMessageReceiver", "beginStartingService:startService...");
			// 开启服务
			context.startService(intent);
		}
	}

	public void onReceive(Context context, Intent intent) {
		Logger.debug("PushMessageReceiver", "onReceive:intent=" + intent);
		intent.setClass(context, PushMessageService.class);
		beginStartingService(context, intent);
	}

}
