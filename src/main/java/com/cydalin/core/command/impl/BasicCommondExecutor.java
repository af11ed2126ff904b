/*
 * Sends commands over the transport and routes each result to the queue's reply dispatcher. The
 * constructor registers this object with AutoTransferControl, so replies that arrive outside a
 * per-command callback come in through onDevCmdReply. There they are matched to queued commands by
 * mid. setCommondQueue must be called before any execute or reply, because notifyReply and
 * onDevCmdReply read mQueue.
 */
package com.cydalin.core.command.impl;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.ICommondExecutor;
import com.cydalin.core.command.interfaces.ISend;
import com.cydalin.core.hal.AutoTransferControl;

public class BasicCommondExecutor implements ICommondExecutor, ISend.OnSendListener {

	private final static String TAG = "CmdQueue";

	private CommondQueue mQueue;

	public BasicCommondExecutor() {
		AutoTransferControl.getInstance().setOnDevSendListener(this);
	}

	private ISend getSender(Commond commond) {
		ISend sender = null;
		// LocalWifi, Remote and Auto all map to the single AutoTransferControl instance; any other
		// value gives null.
		switch (commond.getAdapterType()) {
		case LocalWifi:
		case Remote:
		case Auto:
			sender = AutoTransferControl.getInstance();
			break;
		default:
		}
		return sender;
	}

	final void notifyReply(final Commond commond, final Reply reply) {
		// The payload is converted only for successful replies that carry raw bytes. The request
		// payload's newResPayload() provides the template for fromJson; otherwise a plain
		// ResPayload holding the raw bytes is used.
		if (reply.isSuccess() && reply.payload != null && reply.payload.rawData != null) {
			ResPayload payload = null;
			if (commond.getPayload() != null && commond.getPayload().newResPayload() != null) {
				payload = (ResPayload) commond.getPayload().newResPayload().fromJson(reply.payload.rawData);
			}
			if (payload == null) {
				Logger.info(TAG, "cmd#" + commond.getCmdID() + "no respayload");
				payload = new ResPayload();
			}
			payload.rawData = reply.payload.rawData;
			reply.payload = payload;
		}
		mQueue.getReplyDispatcher().dispathReply(commond, reply);
	}

	private void sendCONCommond(final Commond commond, ISend sender) {
		sender.sendCmd(commond, new ResultCallback<Reply>() {
			@Override
			public void onResultCallback(int resultID, Reply result) {
				notifyReply(commond, result);
			}
		});
	}

	private void sendNONCommond(Commond commond, ISend sender) {
		// 忽略返回的结果
		sender.sendCmd(commond);
		// 执行完毕，清除原始回复监听
		commond.finish();
	}

	@Override
	public void executeCommond(Commond commond) {

		// 校验命令合法性
		if (!commond.isValid()) {
			// An invalid command is answered through the normal dispatch path without being sent,
			// so its listener still receives a reply.
			notifyReply(commond, new Reply(1001, commond.getCmdID(), commond.getDev().id));
			return;
		}

		// 获取命令的通道信息
		ISend sender = getSender(commond);
		if (sender == null) {
			Logger.warn(TAG, "no appropriate sender");
			// 执行完毕，清除原始回复监听
			commond.finish();
			return;
		}

		// 记录命令发出时间戳
		commond.recordSentTime();

		// 针对不同类型的命令分别执行
		switch (commond.getType()) {
		case CON:
			sendCONCommond(commond, sender);
			break;
		case NON:
		default:
			sendNONCommond(commond, sender);
			break;
		}

	}

	@Override
	public void onDevCmdReply(Reply reply) {
		// Replies whose mid matches no queued command are only logged.
		Commond ccmd = mQueue.get(reply.mid);
		if (ccmd == null) {
			Logger.warn(TAG, "no cmd#" + reply.mid);
		} else {
			notifyReply(ccmd, reply);
		}
	}

	@Override
	public void setCommondQueue(CommondQueue commondQueue) {
		this.mQueue = commondQueue;
	}

}
