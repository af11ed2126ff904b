package com.cydalin.core.coap.bean;

/**
 * A device's answer to a subscribe or unsubscribe frame: the err_code and dev_id of its query and
 * its message id.
 */
public class CRes {
	public int errCode;
	public String devId;
	public int mid;
	public byte[] payload;

	public CRes(int errCode, String devId, int mid, byte[] payload) {
		this.errCode = errCode;
		this.devId = devId;
		this.mid = mid;
		this.payload = payload;
	}

	public boolean isSuccess() {
		return errCode == 200;
	}

	@Override
	public String toString() {
		return "CRes [errCode=" + errCode + ", devId=" + devId + ", mid=" + mid + "]";
	}
}
