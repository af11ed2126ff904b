/*
 * Response holding the decoded list of DeviceLogEntry next to the status and msg fields inherited
 * from JsonResponse.
 */
package com.cydalin.spotmau.dev.log.entry;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class DeviceLogResponse extends JsonResponse {
	private List<DeviceLogEntry> result;

	public List<DeviceLogEntry> getResult() {
		return result;
	}

	public void setResult(List<DeviceLogEntry> result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// The list is printed through its own toString, so each entry shows as DeviceLogEntry's
		// default object text.
		return "DeviceLogRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
	}
}
