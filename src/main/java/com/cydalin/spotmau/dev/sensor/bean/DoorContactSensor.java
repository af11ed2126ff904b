/*
 * Door contact sensor device: it registers under the door contact category and turns a real-time
 * status JSON string into a DoorStatusResPayload with Gson.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.bean.DoorStatusResPayload;

public class DoorContactSensor extends DeviceBase {

	public DoorContactSensor(String deviceid, int devtype) {
		super(deviceid, devtype, CategoryType.SensorDoorContact);// 门窗传感器
	}

	@Override
	public JsonPayload2 transformRealTimeStatus(String s) {
		// A null string gives null. Otherwise Gson fills the fields whose names match JSON keys
		// and ignores the other keys.
		if (s != null) {
			Gson gson = new Gson();
			return gson.fromJson(s, DoorStatusResPayload.class);
		}
		return null;
	}

}
