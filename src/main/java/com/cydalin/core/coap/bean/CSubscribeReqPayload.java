/*
 * Subscribe request payload carrying a session id and session time, plus the app's port, IP and
 * mode. Its reply type is a plain ResPayload, and valid returns 0.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CSubscribeReqPayload extends ReqPayload {
	public String sess_id; // app 验证的token
	public short sess_time; // app token 的有效时长
	/**
	 * A short holds port numbers only up to 32767 as positive values; higher ports wrap, so 40000
	 * is stored as -25536.
	 */
	public short app_port; // app端口号 
	public String app_ip;
	public byte app_mode; // 0: wan, 1: lan
	
	/**
	 * Leaves every field at its Java default: null strings and zero numbers.
	 */
	public CSubscribeReqPayload(){}

	public CSubscribeReqPayload(String sess_id, short sess_time, short app_port, String app_ip, byte app_mode) {
		this.sess_id = sess_id;
		this.sess_time = sess_time;
		this.app_port = app_port;
		this.app_ip = app_ip;
		this.app_mode = app_mode;
	}

	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		return "CSubscribeReq [sess_id=" + sess_id + ", sess_time="
				+ sess_time + ", app_port=" + app_port + ", app_ip=" + app_ip
				+ ", app_mode=" + app_mode + "]";
	}
	
	
	
}
