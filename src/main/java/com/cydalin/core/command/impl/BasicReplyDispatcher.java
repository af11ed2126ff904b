/*
 * Delivers replies to each command's listener and runs internal reactions to certain error codes.
 * dispathReply ignores commands that their queue no longer holds and finishes canceled ones. Every
 * other command goes down either the expiry path or the normal delivery path, and both end with
 * commond.finish(). The internal reaction runs on the queue's thread pool, while listener delivery
 * goes to the main Handler or to the pool, depending on shouldReplyOnUIThread.
 */
package com.cydalin.core.command.impl;

import android.os.Handler;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.common.util.Logger;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.interfaces.IReplyDispatcher;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.RemoteChannel;

public class BasicReplyDispatcher implements IReplyDispatcher {

	private final static String TAG = "DispatchResponse";

	private Handler mHandlerMain;

	public BasicReplyDispatcher(Handler main) {
		mHandlerMain = main;
	}

	/**
	 * 过滤特殊的错误回复消息
	 * 
	 * @param commond
	 * @param reply
	 */
	final void filterReply(final Commond commond, final Reply reply) {
		// The device is looked up again in DeviceCenter by id; error 413 drops its stored secure
		// key and queues a new key request, and 604 marks its remote channel disconnected.
		String devID = commond.getDev().id;
		Device dev = DeviceCenter.getInstance().getDeviceById(devID);
		if (dev == null) {
			Logger.warn(TAG, "should not been seen!");
			return;
		}

		switch (reply.error) {
		case 413:
			CoapProxy.getInstance().removeExpiredSecureKey(devID);
			CoapProxy.getInstance().addKeyAcquireTask(dev);
			break;
		case 604: {// 需要重新连接服务器
			RemoteChannel channel = dev.getRemoteChannel();
			if (channel != null) {
				channel.setDeviceConnectState(DeviceConnectState.Disconnected);
			}
			break;
		}
		}

	}

	@Override
	public void dispathReply(final Commond commond, final Reply reply) {
		if (commond == null || reply == null) {
			return;
		}
		Logger.info(TAG, "dispatch commond--" + commond);

		// A command id the queue no longer holds is ignored without calling finish.
		if (!commond.getCommondQueue().contain(commond.getCmdID())) {
			return;
		}

		if (commond.isCancel()) {
			Logger.info(TAG, "canceled commond--" + commond);
			// 这里仍然需要执行清除动作
			commond.finish();
			return;
		}

		// An expired command's listener gets the expiry reply from notifyExpired, and the reply
		// that arrived is discarded.
		if (commond.isExpired()) {
			Logger.info(TAG, "expired commond--" + commond);
			commond.getCommondQueue().getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					commond.notifyExpired();
					// 这里仍然需要执行清除动作
					commond.finish();
				}
			});
		} else {
			// 内部业务处理
			commond.getCommondQueue().getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					filterReply(commond, reply);
				}
			});
			// 外部业务处理
			if (commond.shouldReplyOnUIThread()) {
				mHandlerMain.post(new Runnable() {
					@Override
					public void run() {
						commond.notifyReplied(reply);
						// 这里仍然需要执行清除动作
						commond.finish();
					}
				});
			} else {
				commond.getCommondQueue().getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						commond.notifyReplied(reply);
						// 这里仍然需要执行清除动作
						commond.finish();
					}
				});
			}
		}

	}

}
