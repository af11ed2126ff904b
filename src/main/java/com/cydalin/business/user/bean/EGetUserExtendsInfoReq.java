package com.cydalin.business.user.bean;

import com.cydalin.business.user.utils.TokenUtils;

public class EGetUserExtendsInfoReq {
	
	public static final String PARAM_MSG_ALERT_LEVEL = "msg_alert_level";
	
	/**
	 * The token is read when this object is built, not when it is sent.
	 */
	public String user_token = TokenUtils.getUserToken();
	public String[] params = new String[] { 
			PARAM_MSG_ALERT_LEVEL
		};
}
