/*
 * Request for the two extended settings listed in params, with the user token read from TokenUtils
 * when the object is created.
 */
package com.cydalin.business.user.bean;

import com.cydalin.business.user.utils.TokenUtils;

public class EGetUserExtendsInfoReq {
	
	public static final String PARAM_MSG_ALERT_LEVEL = "msg_alert_level";
	public static final String PARAM_IS_RECEIVE_SMS = "is_receive_sms";
	
	public String user_token = TokenUtils.getUserToken();
	public String[] params = new String[] { 
			PARAM_MSG_ALERT_LEVEL, PARAM_IS_RECEIVE_SMS
		};
}
