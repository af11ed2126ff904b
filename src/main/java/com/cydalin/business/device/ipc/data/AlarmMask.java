/*
 * Serializable holder pairing a device id and active user with an integer id.
 */
package com.cydalin.business.device.ipc.data;

import java.io.Serializable;

public class AlarmMask implements Serializable {
	public String deviceId;
	public String activeUser;
	public int id;
}
