/*
 * Response holder with an int status, a msg string and a list of EnvironmentInfo entries as
 * result.
 */
package com.cydalin.core.net.bean;

import com.cydalin.business.aqi.bean.EnvironmentInfo;

import java.util.List;

public class EnvironmentInfoRes {
	public int status;
	public String msg;
	public List<EnvironmentInfo> result;

	@Override
	public String toString() {
		return "EnvironmentInfoRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
	}

}
