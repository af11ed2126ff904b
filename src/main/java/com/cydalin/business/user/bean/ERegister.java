/*
 * Holds the user id and user token; toString prints both fields.
 */
package com.cydalin.business.user.bean;

/** 注册成功后返回的结果 */
public class ERegister {
	public String user_id;
	public String user_token;
	@Override
	public String toString() {
		return "ERegister [user_id=" + user_id + ", user_token=" + user_token + "]";
	}
}
