/*
 * Request payload for binding a device, carrying a user name and password, a bind password and a
 * home id. Its reply type is a plain ResPayload, and valid returns 0.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CBindDevReqPayload extends ReqPayload {
	public String user_nme;
	public String user_pwd;
	public String bind_pwd = "";
	/**
	 * Stays at -1, with bind_pwd left empty, until a caller assigns values.
	 */
	public int home_id = -1;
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
		return "CBindDevReqPayload [user_nme=" + user_nme + ", user_pwd="
				+ user_pwd + ", bind_pwd=" + bind_pwd + ", home_id=" + home_id + "]";
	}
	
	
}
