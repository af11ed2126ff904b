/*
 * Wireless temperature reading whose value is kept as text, not as a number.
 */
package com.cydalin.business.device.sensor.bean;

import com.cydalin.core.command.bean.ResPayload;

public class TempStatusResPayload extends ResPayload {

	/* 无线温度传感器温度值 */
	public String value;

	@Override
	public String toString() {
		return "TempStatusResPayload [value=" + value + "]";
	}
}
