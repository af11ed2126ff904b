/*
 * Alarm event payload with a product id and a text field.
 */
package com.cydalin.business.device.sensor.bean;

import com.cydalin.core.command.bean.Payload;

public class SensorAlarmEventPayload extends Payload {

	public int pdt_id;
	
	public String therad;

	@Override
	public int valid() {
		// Always returns 0.
		return 0;
	}
}
