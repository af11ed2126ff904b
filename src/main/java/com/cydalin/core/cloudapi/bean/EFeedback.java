/*
 * Holds one feedback message: an int message id plus content type, content, type, creation time
 * and reply user as strings.
 */
package com.cydalin.core.cloudapi.bean;

public class EFeedback {
	public int message_id;
	public String content_type;
	public String content;
	public String type;
	public String ctime;
	public String reply_user;
	@Override
	public String toString() {
		return "EFeedback [message_id=" + message_id + ", content_type="
				+ content_type + ", content=" + content + ", type=" + type
				+ ", ctime=" + ctime + ", reply_user=" + reply_user + "]";
	}
}
