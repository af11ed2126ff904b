/*
 * Holds the door sensor status decoded from the reply to DoorManager.queryDoorSatus, using the
 * value ranges given in the class comment.
 */
package com.cydalin.business.device.door;

import com.cydalin.core.command.bean.ResPayload;

/**
 * switch_state:  0:关  1:开
 *
 * signal:  0-100
 *
 * security： 0：安全     1：报警
 *
 * battery:  0-100
 */
public class DoorStatusResPayload extends ResPayload{

	public int switch_state;
	public int signal;
	public int security;
	public int battery;
	/**
	 * Lists all four fields, for logging.
	 */
	@Override
	public String toString() {
		return "DoorStatusResPayload [switch_state=" + switch_state + ", signal=" + signal + ", security=" + security
				+ ", battery=" + battery + "]";
	}
}
