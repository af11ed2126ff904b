/*
 * Request payload that records one camera operation: the device and camera, the user, the action,
 * its error code and a content string. The reply is a plain ResPayload, and valid() returns 0.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class IPCOperateLog extends ReqPayload {

	public String device_id;
	public String ipc_id;
	public int user_id;
	public String action;
	public String err_code; //错误代码
	public String payload; //内容

	/**
	 * Leaves the strings null and user_id 0.
	 */
	public IPCOperateLog() {}

	public IPCOperateLog(String device_id, String ipc_id, int user_id, String action,
			String err_code) {
		// Delegates to the six-argument constructor with payload "{}", an empty JSON object, so a
		// log made without content never carries null there.
		this(device_id, ipc_id, user_id, action, err_code, "{}");
	}

	public IPCOperateLog(String device_id, String ipc_id, int user_id, String action,
			String err_code, String payload) {
		this.device_id = device_id;
		this.ipc_id = ipc_id;
		this.user_id = user_id;
		this.action = action;
		this.err_code = err_code;
		this.payload = payload;
	}

	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public String toString() {
		return "IPCOperateLog [device_id=" + device_id + ", ipc_id=" + ipc_id + ", user_id="
				+ user_id + ", action=" + action + ", err_code=" + err_code + ", payload="
				+ payload + "]";
	}

	@Override
	public int valid() {
		return 0;
	}

}
