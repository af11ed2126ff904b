package com.cydalin.core.xmpp.bean;

/**
 * A push message as broadcast in JSON: the device it concerns, its thread and its content.
 */
public class PushBean {

	public String device_id;
	public String thread_id;
	public String content;

	@Override
	public String toString() {
		return "PushBean [device_id=" + device_id + ", thread_id=" + thread_id + ", content=" + content + "]";
	}
}
