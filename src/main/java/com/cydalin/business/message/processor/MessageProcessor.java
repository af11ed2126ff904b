package com.cydalin.business.message.processor;

import android.content.Context;

import com.cydalin.business.message.bean.PushMessage;
import com.cydalin.business.message.impl.MessageManager;
import com.cydalin.common.util.Logger;
import com.cydalin.core.db.bean.EZMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a pushed JSON message into a stored {@link EZMessage}: parses it ({@link PushMessage#fromJson}), saves
 * it in the local store and has the user told. Messages told about stay pending until opened.
 */
public class MessageProcessor {

	private static final String TAG = "MessageProcessor";

	private final Context context;

	private final List<Long> pendingIds = new ArrayList<Long>();

	public MessageProcessor(Context context) {
		this.context = context;
	}

	/**
	 * Parses, stores and announces one pushed message. Returns the stored message, or null when
	 * the text is no known message or the store refused it.
	 */
	public EZMessage process(String json) {
		PushMessage pushMsg = PushMessage.fromJson(json);
		if (pushMsg == null) {
			Logger.info(TAG, "process:no known message:" + json);
			return null;
		}
		EZMessage msg = EZMessage.fromPushMessage(pushMsg);
		if (msg == null) {
			return null;
		}
		MessageManager manager = MessageManager.getInstance(context);
		long rowId = manager.insertMessage(msg);
		if (rowId <= 0) {
			Logger.error(TAG, "process:message not stored, id=" + msg.getMsgId());
			return null;
		}
		msg.setId(rowId);
		synchronized (pendingIds) {
			pendingIds.add(msg.getMsgId());
		}
		manager.notifyNewMsg(msg);
		return msg;
	}

	/**
	 * The user has opened the message: it is no longer pending.
	 */
	public void removeMessage(long msgId) {
		synchronized (pendingIds) {
			pendingIds.remove(Long.valueOf(msgId));
		}
	}

	public boolean isPending(long msgId) {
		synchronized (pendingIds) {
			return pendingIds.contains(Long.valueOf(msgId));
		}
	}
}
