/*
 * Holds the door product id and the path strings used as command and event URIs for door sensors
 * and door locks.
 */
package com.cydalin.business.device.door;

public class DoorConstans {

	
	public static final int DOOR_PRODUCT_ID = 0x838;
	/**
	 * DoorManager.openDoorLock and closeDoorLock send these two paths, which have no leading
	 * slash, unlike the URI_DOORLOCK_* paths below.
	 */
	public static final String URI_DOOR_EVENT_OPEN = "event/open";// 打开门磁
	public static final String URI_DOOR_EVENT_CLOSE = "event/close";// 关闭门磁
	
	public static final String URI_DOORLOCK_OPEN = "/ctrl/switch_on";// 开锁
	public static final String URI_DOORLOCK_CLOSE = "/ctrl/switch_off";// 关锁
	
	public static final String URI_DOORLOCK_EVENT_WRONG_PWD = "/event/wrong_pwd";// 输错密码或敲门
	public static final String URI_DOORLOCK_EVENT_OPEN = "/event/open_door";// 开门
	public static final String URI_DOORLOCK_EVENT_PICK_LOCK = "/event/pick_lock";// 撬门
}
