package com.cydalin.business.device.ipc.bean;

/**
 * Request for the IPC id and password stored for a device; the reply is a GetIPCSecDataRes.
 */
public class GetIPCSecDataReq {
	public String device_id;
	public String user_token;

	@Override
	public String toString() {
		return "GetIPCSecDataReq [device_id=" + device_id + ", user_token=" + user_token + "]";
	}
}
