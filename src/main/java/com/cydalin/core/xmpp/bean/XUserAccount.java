/*
 * Account built from a username, a password and an app id; getAppId returns the appid stored
 * directly on this object.
 */
package com.cydalin.core.xmpp.bean;

public class XUserAccount extends XAcount {

	public String appid;
	
	public XUserAccount() {
		
	}
	
	public XUserAccount(String username,String passwd,String appid) {
		this.username = username;
		this.passwd = passwd;
		this.appid = appid;
	}

	@Override
	public String getAppId() {
		return appid;
	}
}
