/*
 * Request to save the alert level and SMS choice; the user token is read when the object is
 * created.
 */
package com.cydalin.business.user.bean;

import com.cydalin.business.user.utils.TokenUtils;

public class ESetUserExtendInfoReq {

	/** 10为什么都不接收， 3为接收普通消息与求助消息， 2为接收所有消息*/
	public int msg_alert_level;
	/** 1为接收短信，2为不接收 */
	public int is_receive_sms;
	public String user_token = TokenUtils.getUserToken();
	
}
