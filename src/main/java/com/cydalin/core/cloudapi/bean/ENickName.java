/*
 * Wraps a single nickname string; toString prints it.
 */
package com.cydalin.core.cloudapi.bean;

public class ENickName {
	public String nickname;
	@Override
	public String toString() {
		return "ENickName [nickname=" + nickname + "]";
	}
}
