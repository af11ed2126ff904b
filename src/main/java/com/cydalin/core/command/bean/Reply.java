/*
 * Holds a command result for listeners: error code, message id matched against cmdID, device id,
 * response payload and whether it was a direct response or a push. The constructors always wrap
 * the given bytes in a ResPayload, even when the bytes are null.
 */
package com.cydalin.core.command.bean;

public class Reply {

	public int error;
	public int mid;
	public String devId;
	public ResPayload payload;

	public String uri;

	/**
	 * 是否为直接响应 response:true push:false
	 */
	public boolean isResponse = true;

	public String uriQuery;

	public Reply(int error, int mid) {
		this(error, mid, null);
	}

	public Reply(int error, int mid, String devId) {
		this(error, mid, devId, null);
	}

	public Reply(int error, int mid, String devId, byte[] payloadBytes) {
		this.error = error;
		this.devId = devId;
		this.mid = mid;
		ResPayload payload = new ResPayload();
		payload.rawData = payloadBytes;
		this.payload = payload;
	}

	public Reply(int error, String devId) {
		this(error, -1, devId);
	}

	public boolean isSuccess() {
		// Only 200 counts as success, and the executor parses the response payload only in that
		// case.
		return error == 200;
	}

	@Override
	public String toString() {
		return "Reply [error=" + error + ", mid=" + mid + ", devId=" + devId + ", payload=" + payload + ", uri=" + uri + ", isResponse=" + isResponse + "]";
	}

}
