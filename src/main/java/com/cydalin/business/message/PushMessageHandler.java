package com.cydalin.business.message;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.util.Logger;
import com.cydalin.core.db.bean.EZMessage;

/**
 * Works off the starts of {@link PushMessageService} on its own thread: each start carries the
 * pushed JSON in the "pushMsg" extra. A stored message is broadcast, and the start is finished so
 * the wake lock of {@link PushMessageReceiver} can go.
 */
class PushMessageHandler extends Handler {

	static final String EXTRA_PUSH_MSG = "pushMsg";

	private final PushMessageService service;

	PushMessageHandler(PushMessageService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			Intent intent = (Intent) msg.obj;
			String json = intent != null ? intent.getStringExtra(EXTRA_PUSH_MSG) : null;
			EZMessage message = json != null ? service.messageProcessor.process(json) : null;
			if (message != null) {
				service.broadcastNewMessage(message);
			}
		} catch (Exception e) {
			Logger.error("PushMessageHandler", "handleMessage:" + e);
		} finally {
			PushMessageReceiver.finishStartingService(service, msg.arg1);
		}
	}
}
