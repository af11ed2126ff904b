/*
 * Request bean for fetching device log entries. It carries the device id, a time point, a
 * comparison string, a result limit, a user token and an action. newResPayload ties the request to
 * DeviceLogResponse, so the reply is decoded as a list of DeviceLogEntry.
 */
package com.cydalin.spotmau.dev.log.entry;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class DeviceLogRequest extends JsonRequest {
	private String device_id;
	private String time_point;
	private String compare;
	private int limit;
	private String user_token;
	private String action;
	
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getTime_point() {
		return time_point;
	}
	public void setTime_point(String time_point) {
		this.time_point = time_point;
	}
	public String getCompare() {
		return compare;
	}
	public void setCompare(String compare) {
		this.compare = compare;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public String getUser_token() {
		return user_token;
	}
	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
	@Override
	public JsonPayload2 newResPayload() {
		// A fresh DeviceLogResponse is created on each call, so every reply is filled into its own
		// object.
		return new DeviceLogResponse();
	}
	
	
}
