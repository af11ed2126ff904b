/*
 * Pairs a feedback id with a message id, both kept as strings.
 */
package com.cydalin.core.cloudapi.bean;

public class EOnlineFeedBack {
	public String feedback_id;
	public String message_id;

	@Override
	public String toString() {
		return "EOnlineFeedBack [feedback_id=" + feedback_id + ", message_id="
				+ message_id + "]";
	}
}
