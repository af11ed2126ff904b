/*
 * Alarm entry with the same device, user and id fields as AlarmMask, plus the time, type and
 * numbering of one alarm.
 */
package com.cydalin.business.device.ipc.data;

public class AlarmRecord {
	public String deviceId;
	public String activeUser;
	public int id;
	/** 时间 */
	public String alarmTime;
	/** 报警类型 */
	public int alarmType;
	/** 通道号 */
	public int group;
	/** 分组号 */
	public int item;
}
