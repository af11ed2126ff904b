/*
 * Holds a device key together with the elapsedRealtime time it was recorded, a clock counted since
 * boot that ignores wall-clock changes. The constructor and setSecureKey restart the count, but
 * setExpiredTime does not.
 */
package com.cydalin.core.coap.extend;

import android.os.SystemClock;

public class SecureKey {

	public static final short DEFAULT_EXPIRED_TIME = 3600;
	private String secureKey;
	private short expiredTime = DEFAULT_EXPIRED_TIME;
	private String devId;
	private long validTime;

	public SecureKey(String dev, String key, short expiredTime) {
		this.secureKey = key;
		recodeValidTime();
		this.devId = dev;
		this.expiredTime = expiredTime;
	}

	public String getDevId() {
		return devId;
	}

	public short getExpiredTime() {
		return expiredTime;
	}

	public String getSecureKey() {
		return secureKey;
	}

	public boolean isExpired() {
		// Reports expiry 5 s early: the default 3600 s becomes 3,595,000 ms, and an expiredTime of
		// 5 or less counts as expired at once.
		return SystemClock.elapsedRealtime() - validTime >= expiredTime * 1000 - 5000;// 5Sec
	}

	public void recodeValidTime() {
		this.validTime = SystemClock.elapsedRealtime();
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setExpiredTime(short expiredTime) {
		this.expiredTime = expiredTime;
	}

	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
		recodeValidTime();
	}

}
