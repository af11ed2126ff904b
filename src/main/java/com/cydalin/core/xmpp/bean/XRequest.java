/*
 * Pending XMPP command for a user. isTimeout treats timeout as seconds and startTime as
 * milliseconds; e.g. a start of 5,000 and a timeout of 3 expire after 8,000 ms.
 */
package com.cydalin.core.xmpp.bean;

public class XRequest {

	public XMPP_CMD cmd;
	public String usrname;
	public long timeout;
	public long startTime;
	
	public XRequest(XMPP_CMD cmd,String usrname) {
		this.cmd = cmd;
		this.usrname = usrname;
	}
	
	public boolean isTimeout(){
		
		return System.currentTimeMillis() > startTime + timeout *1000;
	}
	public enum XMPP_CMD{
		
		
		SND, ADD, DEL,LOGIN,LOGOUT,RCV, MSGPUSH,  SUBSCRIBE, UNSUBSCRIBE
	}
}
