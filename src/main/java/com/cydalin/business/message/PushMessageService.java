/*
 * Processes each start request on a dedicated background thread. onCreate gets the message
 * processor and builds a PushMessageHandler on a HandlerThread's looper. onStartCommand queues
 * each intent with its start id as one Message, so requests are handled one at a time in arrival
 * order. broadcastNewMessage announces an EZMessage to other components with the NEW_INCOMING_MSG
 * action, and onDestroy quits the looper to end the thread.
 */
package com.cydalin.business.message;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cydalin.business.message.processor.MessageProcessor;
import com.cydalin.common.util.Logger;
import com.cydalin.core.db.bean.EZMessage;

import java.util.LinkedList;
import java.util.List;

public class PushMessageService extends Service {
	static List<String> pendingIds = new LinkedList<>();
	private Looper looper;
	private PushMessageHandler handler;
	MessageProcessor messageProcessor;

	public void broadcastNewMessage(EZMessage message) {
		Intent intent = new Intent("com.cydalin.NEW_INCOMING_MSG");
		intent.putExtra("new_msg_id", message.getMsgId());
		intent.putExtra("new_msg_ct", message.getCt());
		intent.putExtra("new_msg_type", message.getGo_v());
		intent.putExtra("new_msg_in_box", message.getInbox());
		intent.putExtra("home_id", message.getHomeId());
		intent.putExtra("device_id", message.getDeviceId());
		Logger.debug("PushMessageService", "go_v=" + message.getGo_v() + " inbox=" + message.getInbox() + " homeId="
				+ message.getHomeId());
		sendBroadcast(intent);
	}

	/**
	 * Returning null means the service cannot be bound and runs only through startService.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		messageProcessor = MessageProcessorProvider.get();
		HandlerThread thread = new HandlerThread("PushMessageService");
		// 线程开始
		thread.start();
		// 先获得Looper 线程中的 looper
		looper = thread.getLooper();
		// 自定义的 PushMessageHandler (改造handler)
		handler = new PushMessageHandler(this, looper);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// 用自带的quit
		looper.quit();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("PushMessageService", flags + " ### " + startId);
		Message msg = this.handler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		this.handler.sendMessage(msg);
		// If the process is killed, the system does not restart the service with a null intent.
		return Service.START_NOT_STICKY;
	}

}
