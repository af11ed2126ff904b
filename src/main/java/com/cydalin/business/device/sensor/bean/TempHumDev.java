package com.cydalin.business.device.sensor.bean;

/**
 * One temperature and humidity sensor as the environment views show it: its id and name, the last
 * temperature and humidity read from its status, and its connect state.
 */
public class TempHumDev {
	public String deviceId;
	public String devName;
	public float temper;
	public float humI;
	public int status;
}
