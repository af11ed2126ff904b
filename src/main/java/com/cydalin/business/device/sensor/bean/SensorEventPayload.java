package com.cydalin.business.device.sensor.bean;

import com.cydalin.core.coap.bean.CEventPayload;

/**
 * Sensor event (detect alarm, open/close, someone/nobody detected); carries the arming state
 * besides the inherited pdt_id and thread.
 */
public class SensorEventPayload extends CEventPayload {

	public int security;

	@Override
	public String toString() {
		return "SensorEventPayload [security=" + security + ", pdt_id=" + pdt_id
				+ ", thread=" + thread + "]";
	}
}
