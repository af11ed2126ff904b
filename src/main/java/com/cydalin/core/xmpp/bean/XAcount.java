package com.cydalin.core.xmpp.bean;

/**
 * An xmpp login: user name and password; the kind of account says which app id it belongs to.
 */
public abstract class XAcount {

	public String username;
	public String passwd;

	public abstract String getAppId();

	public String getUsername() {
		return username;
	}

	public String getPasswd() {
		return passwd;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [username=" + username + ", appId=" + getAppId() + "]";
	}
}
