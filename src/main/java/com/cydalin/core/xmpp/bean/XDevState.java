package com.cydalin.core.xmpp.bean;

/**
 * Online state of one device as the xmpp server answers a status query (gson from
 * [{"id":"...","status":"1"}]); status "1" is online.
 */
public class XDevState {

	private String id;
	private String status;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "XDevState [id=" + id + ", status=" + status + "]";
	}
}
