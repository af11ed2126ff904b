/*
 * Wraps a status code, a message and the returned list of DoorlockRecord entries.
 */
package com.cydalin.business.device.bean;

import java.util.List;

public class DoorlockRecordRes {
	public int status;
	public String msg;
	public List<DoorlockRecord> result;
}
