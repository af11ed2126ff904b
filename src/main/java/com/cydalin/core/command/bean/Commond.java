/*
 * Describes one request to a device: the target device, URI, optional request payload, transport
 * choice, delivery type and the listener that gets the answer. A queue attaches itself through
 * setCommondQueue, which also assigns cmdID. The executor stamps sentTime through recordSentTime
 * just before sending. The dispatcher later checks isCancel and isExpired, then calls
 * notifyReplied or notifyExpired and finally finish, which hands the command back to its queue.
 * Whichever notify call comes first sets isDelivered, which turns any later notify call into a
 * no-op.
 */
package com.cydalin.core.command.bean;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cydalin.common.util.Logger;
import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;

import java.util.concurrent.atomic.AtomicBoolean;

public class Commond {

	/**
	 * The executor waits for a reply through a callback for CON, and for NON it sends and calls
	 * finish at once.
	 */
	public enum Type {

		/**
		 * 可靠传输
		 */
		CON,

		/**
		 * 不可靠传输
		 */
		NON;

	}

	/**
	 * Set to -1 by the short constructor and overwritten by setCommondQueue; replies are matched
	 * to commands by this id, and equals and hashCode use it together with dev.
	 */
	private int cmdID;

	private Device dev;

	private OnCommondListener cmdListener;

	private Object tag;

	/**
	 * Atomic so that a cancel made on one thread is seen by the dispatcher running on another.
	 */
	private AtomicBoolean isCanceled = new AtomicBoolean(false);

	/**
	 * The executor sends LocalWifi, Remote and Auto commands through the same sender.
	 */
	private AdapterType adapterType = AdapterType.Auto;

	private Type type = Type.CON;

	private String uri;
	
	private boolean isOffline = false;

	private ReqPayload payload;

	// 微妙的对象归属关系
	private CommondQueue cmdQueue;

	/**
	 * 30 * 1000 = 30000 milliseconds, compared against SystemClock.elapsedRealtime() differences.
	 */
	public final static long CMD_TIME_TO_LIVE = 30 * 1000;

	private long aliveTime = CMD_TIME_TO_LIVE;

	/**
	 * A negative value means not yet sent, and isExpired returns false while it stays negative.
	 */
	private long sentTime = -1;

	// commond是否在ui线程接收响应
	private boolean shouldReplyOnUIThread = true;

	/**
	 * Set by the first notifyExpired or notifyReplied, so the listener's onReply is reached
	 * through only one of them.
	 */
	private boolean isDelivered = false;

	/**
	 * @param cmdID
	 *            可另行设置
	 * @param dev
	 *            must
	 * @param adapterType
	 *            default auto
	 * @param type
	 *            default con
	 * @param uri
	 *            must
	 * @param payload
	 *            nullable
	 */
	public Commond(int cmdID, Device dev, AdapterType adapterType, Type type, String uri, ReqPayload payload) {
		// Constructor arguments replace the field initializers, so a null adapterType or type
		// replaces the Auto and CON defaults with null.
		this.cmdID = cmdID;
		this.dev = dev;
		this.adapterType = adapterType;
		this.type = type;
		this.uri = uri;
		this.payload = payload;
	}

	public Commond(Device dev, AdapterType adapterType, Type type, String uri, ReqPayload payload) {
		// The -1 id stands until a queue is attached.
		this(-1, dev, adapterType, type, uri, payload);
	}

	public static Commond newCommond(Device dev, Type type, String uri) {
		return new Commond(dev, AdapterType.Auto, type, uri, null);
	}

	public static Commond newCommond(Device dev, String uri) {
		return new Commond(dev, AdapterType.Auto, Type.CON, uri, null);
	}

	public static Commond newLocalWifiCommond(Device dev, Type type, String uri) {
		return new Commond(dev, AdapterType.LocalWifi, type, uri, null);
	}

	public static Commond newRemoteCommond(Device dev, Type type, String uri) {
		return new Commond(dev, AdapterType.Remote, type, uri, null);
	}

	/**
	 * 只是打一个取消标记，要想实际效果，得在ISend调用之前就判定是否取消
	 */
	public void cancel() {
		// The dispatcher checks this flag when a reply arrives, drops that reply and calls finish.
		isCanceled.set(true);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Commond other = (Commond) obj;
		// Equality uses only cmdID and dev, the same two fields hashCode combines.
		if (cmdID != other.cmdID) {
			return false;
		}
		if (dev == null) {
			if (other.dev != null) {
				return false;
			}
		} else if (!dev.equals(other.dev)) {
			return false;
		}
		// 未比较adapterType
		return true;
	}

	public void finish() {
		// Does nothing until setCommondQueue has been called; after that, the queue handles the
		// release.
		if (cmdQueue != null) {
			cmdQueue.finish(this);
		}
	}

	/**
	 * @return the adapterType
	 */
	public AdapterType getAdapterType() {
		return adapterType;
	}

	/**
	 * @return the aliveTime
	 */
	public long getAliveTime() {
		return aliveTime;
	}

	/**
	 * @return the cmdID
	 */
	public int getCmdID() {
		return cmdID;
	}

	/**
	 * @return the cmdListener
	 */
	public OnCommondListener getCmdListener() {
		return cmdListener;
	}

	public CommondQueue getCommondQueue() {
		return cmdQueue;
	}

	/**
	 * @return the dev
	 */
	public Device getDev() {
		return dev;
	}

	/**
	 * @return the payload
	 */
	public ReqPayload getPayload() {
		return payload;
	}

	public String getPayloadString() {
		// Returns "{}" when there is no payload or toJson gives null or empty text, so callers
		// always get JSON object text.
		String payloadStr = "{}";
		if (payload != null) {
			payloadStr = payload.toJson();
			if (TextUtils.isEmpty(payloadStr)) {
				payloadStr = "{}";
			}
		}
		return payloadStr;
	}

	/**
	 * @return the sentTime
	 */
	public long getSentTime() {
		return sentTime;
	}

	/**
	 * @return the tag
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + cmdID;
		result = prime * result + ((dev == null) ? 0 : dev.hashCode());
		return result;
	}

	public boolean isCancel() {
		return isCanceled.get();
	}
	
	public boolean isDelivered() {
		return isDelivered;
	}

	/**
	 * 只有在recordSentTime()之后生效
	 * 
	 * @return
	 */
	public boolean isExpired() {
		// Example: aliveTime 30000 and sentTime 100000 give a command that is expired at 130001
		// (30001 > 30000) but not at exactly 130000.
		if (sentTime < 0) {
			return false;
		}
		long cur = SystemClock.elapsedRealtime();
		return cur - sentTime > aliveTime;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public boolean isValid() {
		// A missing payload counts as valid; otherwise valid() must return 0, and any other value
		// makes the executor answer with error 1001 without sending.
		return payload == null || payload.valid() == 0;
	}
	
	public void markDelivered() {
		isDelivered = true;
	}

	public void notifyExpired() {
		Logger.info("CmdQueue", "cmdID=" + getCmdID() + "-expired-" + isDelivered);
		// The command is marked delivered before the listener is checked, so even without a
		// listener a later reply is ignored; the listener receives error code 1000 with this cmdID
		// and the device id.
		if (isDelivered == false) {
			markDelivered();
			OnCommondListener cmdListener = getCmdListener();
			if (cmdListener == null) {
				Logger.warn("CmdQueue", "cmdID=" + getCmdID() + "-listen null-");
				return;
			}
			cmdListener.onReply(this, new Reply(1000, getCmdID(), getDev().id));
		}
	}

	public void notifyReplied(Reply reply) {
		Logger.info("CmdQueue", "cmdID=" + getCmdID() + "-reply-" + isDelivered);
		// Same guard as notifyExpired, so a reply arriving after expiry, or a second reply, never
		// reaches the listener.
		if (isDelivered == false) {
			markDelivered();
			OnCommondListener cmdListener = getCmdListener();
			if (cmdListener == null) {
				Logger.warn("CmdQueue", "cmdID=" + getCmdID() + "-listen null-");
				return;
			}
			cmdListener.onReply(this, reply);
		}
	}

	/**
	 * 记录命令发送的时间点
	 */
	public void recordSentTime() {
		// Uses elapsedRealtime, which is not affected by wall-clock changes, so the expiry window
		// keeps its length.
		sentTime = SystemClock.elapsedRealtime();
	}

	/**
	 * @param adapterType
	 *            the adapterType to set
	 */
	public void setAdapterType(AdapterType adapterType) {
		this.adapterType = adapterType;
	}

	/**
	 * @param aliveTime
	 *            the aliveTime to set
	 */
	public void setAliveTime(long aliveTime) {
		// Milliseconds; isExpired compares the time since recordSentTime against this value.
		this.aliveTime = aliveTime;
	}

	/**
	 * 可以重新设置cmdID，但不建议
	 * 
	 * @param cmdID
	 *            the cmdID to set
	 */
	public void setCmdID(int cmdID) {
		this.cmdID = cmdID;
	}

	/**
	 * @param cmdListener
	 *            the cmdListener to set
	 */
	public void setCmdListener(OnCommondListener cmdListener) {
		this.cmdListener = cmdListener;
	}

	/*
	 * 微妙的对象归属
	 */
	public void setCommondQueue(CommondQueue cmdQueue) {
		this.cmdQueue = cmdQueue;
		// Each call draws a new id from the queue, so it must happen before the command is sent;
		// the dispatcher and the reply lookup both go by the current id.
		cmdID = cmdQueue.generateCmdID();
	}

	/**
	 * @param dev
	 *            the dev to set
	 */
	public void setDev(Device dev) {
		this.dev = dev;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	/**
	 * @param payload
	 *            the payload to set
	 */
	public void setPayload(ReqPayload payload) {
		this.payload = payload;
	}
	
	public void setShouldReplyOnUIThread(boolean shouldReplyOnUIThread) {
		this.shouldReplyOnUIThread = shouldReplyOnUIThread;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @param uri
	 *            the uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * When true the dispatcher posts listener delivery to its main Handler; when false it runs on
	 * the queue's thread pool.
	 */
	public boolean shouldReplyOnUIThread() {
		return shouldReplyOnUIThread;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Cmd [cmdID=");
		builder.append(cmdID);
		builder.append(", adapter=");
		builder.append(adapterType);
		builder.append(", dev=");
		// Only the device id is printed, not the whole device.
		builder.append((dev == null) ? "null" : dev.getId());
		builder.append(", isCanceled=");
		builder.append(isCanceled);
		builder.append(", uri=");
		builder.append(uri);
		builder.append(", tag=");
		builder.append(tag);
		builder.append(", sentTime=");
		builder.append(sentTime);
		builder.append("]");
		return builder.toString();
	}
	
	
}
