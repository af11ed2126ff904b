/*
 * Request payload that carries a user token and a home id; newResPayload supplies a fresh
 * GetScenesRes as the response object for it.
 */
package com.cydalin.business.scene.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class GetScenesReq extends ReqPayload{

	private String user_token;
	private int home_id;

	public int getHome_id() {
		return home_id;
	}
	public String getUser_token() {
		return user_token;
	}
	
	@Override
	public ResPayload newResPayload() {
		return new GetScenesRes();
	}
	public void setHome_id(int home_id) {
		this.home_id = home_id;
	}
	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
	@Override
	public int valid() {
		return 0;
	}

}
