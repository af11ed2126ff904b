/*
 * Plain pair of a user id and password; toString prints both.
 */
package com.cydalin.business.user.bean;

public class EAppUser {
	public String id;
	public String password;
	
	@Override
	public String toString() {
		return "EAppUser [id=" + id + ", password=" + password + "]";
	}

}
