/*
 * Response to setting camera secure data: a status code and message.
 */
package com.cydalin.business.device.ipc.bean;

public class SetIPCSecDataRes {
	public int status;
	public String msg;
	@Override
	public String toString() {
		return "SetIPCSecDataRes [status=" + status + ", msg=" + msg + "]";
	}
}
