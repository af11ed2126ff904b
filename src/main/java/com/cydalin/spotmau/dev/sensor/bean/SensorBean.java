package com.cydalin.spotmau.dev.sensor.bean;

/**
 * One row of the environment ticker: a sensor's name, connect state code and its last readings.
 */
public class SensorBean {
    public String deviceId;
    public String devName;
    public int status;
    public float temper;
    public float humI;
}
