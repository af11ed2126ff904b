/*
 * Detector status filled by Gson for InfraredSensor: a measured value, signal strength, arming
 * state and battery level.
 */
package com.cydalin.business.device.sensor.bean;

import com.cydalin.core.command.bean.ResPayload;

public class DetectStatusResPayload extends ResPayload {

	/* 电量充足 */
	public static final int BATTERY_FULL = 2;
	/* 电量低 */
	public static final int BATTERY_LOW = 1;
	
	/* 传感器的检测值 */
	public int value;
	
	/* 信号强度 */
	public int signal;
	/* 传感器存储状态 1 撤防 2 设防 */	
	public static final int SECURITY_OFF = 1;
	public static final int SECURITY_ON = 2;
	/**
	 * Holds SECURITY_OFF (1) or SECURITY_ON (2).
	 */
	public int security;
	/* 电量充足还是电量低 1--电量低 2--电量充足 */
	public int battery;
	
	/**
	 * Only 2 counts as armed; 1, 0 or any other value reads as not armed.
	 */
	public boolean isSecurityOn(){
		
		return security == SECURITY_ON;
	}
	
	@Override
	public String toString() {
		return "DetectStatusResPayload [value=" + value + ", signal=" + signal
				+ ", security=" + security + ", battery=" + battery + "]";
	}
}
