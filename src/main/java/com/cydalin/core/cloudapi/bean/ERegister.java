/*
 * Pairs a user id with a user token, both strings.
 */
package com.cydalin.core.cloudapi.bean;

public class ERegister {
	public String user_id;
	public String user_token;
	@Override
	public String toString() {
		return "ERegister [user_id=" + user_id + ", user_token=" + user_token
				+ "]";
	}
}
