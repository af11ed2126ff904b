/*
 * Sensor reading with signal, battery, temperature and humidity; toString lists all four.
 */
package com.cydalin.business.device.sensor.bean;

import com.cydalin.core.command.bean.ResPayload;

public class SensorStatus extends ResPayload {
	public int signal;
	public int battery;
	public float temper;
	public float humid;

	@Override
	public String toString() {
		return "SensorStatus [signal=" + signal + ", battery=" + battery
				+ ", temper=" + temper + ", humid=" + humid + "]";
	}
}
