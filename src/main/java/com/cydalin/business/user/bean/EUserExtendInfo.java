/*
 * Holds a user's alert level and SMS choice; the three constants are the alert level values.
 */
package com.cydalin.business.user.bean;

public class EUserExtendInfo {
	public static final int MSG_ALERT_LEVEL_ALL=2;
	public static final int MSG_ALERT_LEVEL_NORMAL=3;
	public static final int MSG_ALERT_LEVEL_NONE=10;
	
	public int msg_alert_level;
	/** 1 receives SMS alerts, 2 does not. */
	public int is_receive_sms;
}
