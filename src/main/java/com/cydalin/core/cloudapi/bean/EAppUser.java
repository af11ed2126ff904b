/*
 * Pairs a user id with its password; toString prints both fields.
 */
package com.cydalin.core.cloudapi.bean;

public class EAppUser {
	public String id;
	public String password;
	@Override
	public String toString() {
		return "EAppUser [id=" + id + ", password=" + password + "]";
	}
}
