/*
 * Infrared sensor device: it registers under the infrared category and parses real-time status
 * JSON into DetectStatusPayload with Gson. A null string yields null.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class InfraredSensor extends DeviceBase {

	public InfraredSensor(String deviceID, int devType) {
		super(deviceID, devType, CategoryType.SensorInfrared);// 红外传感器
	}


    @Override
    public JsonPayload2 transformRealTimeStatus(String jsonPayLoad) {
        if (jsonPayLoad != null) {
            Gson gson = new Gson();
            // Any int field that the JSON does not name stays at 0, so a missing security key
            // reads as disarmed.
            return gson.fromJson(jsonPayLoad, DetectStatusPayload.class);
        }
        return null;
    }

}
