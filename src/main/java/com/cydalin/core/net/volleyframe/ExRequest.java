package com.cydalin.core.net.volleyframe;

import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A request that expires: RequestQueueManager.check answers it with ResponseTimeoutError once
 * getExpiredPeriod reaches zero. It names the thread (reply key) and the device it is for.
 */
public abstract class ExRequest<T> extends Request<T> {

	/** Default lifetime in milliseconds. */
	public static final long DEFAULT_EXPIRED_TIME = 10000;

	private final long createdTime = SystemClock.elapsedRealtime();
	private long expiredTime = DEFAULT_EXPIRED_TIME;
	private String threadId;
	private String deviceId;

	public ExRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

	/** Milliseconds left before the request expires; zero or below once it has. */
	public long getExpiredPeriod() {
		return expiredTime - (SystemClock.elapsedRealtime() - createdTime);
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
