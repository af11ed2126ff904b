/*
 * Account variant whose app id is read from the nested XAppInfo, so appInfo must be set before
 * getAppId is called.
 */
package com.cydalin.core.xmpp.bean;

public class XAppAccount extends XAcount {

	public XAppAccount(){
	}
	public XAppInfo appInfo;

	@Override
	public String getAppId() {
		return appInfo.appId == null ? null : appInfo.appId;
	}
}
