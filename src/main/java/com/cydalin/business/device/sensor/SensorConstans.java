/*
 * Holds the product ids, status JSON keys and command or event paths that sensor code uses when
 * talking to devices and reading their replies.
 */
package com.cydalin.business.device.sensor;

/**
 * 设备界面展示的常量信息
 */

public class SensorConstans {

    /* 设备属性 */
    public static final int SMOKE_SENSOR_PRODUCT_ID = 0x834;
    /**
     * Product ids are compared as plain ints, so these hex values must match the ids the devices
     * report.
     */
    public static final int WATER_SENSOR_PRODUCT_ID = 0x836;
    public static final int TEMP_SENSOR_PRODUCT_ID = 0x898;
    public static final int LIGHT_SENSOR_PRODUCT_ID = 0x899;

    /* 请求资源名称 */
    public static final String KEY_CMD_SIGNAL = "signal";//信号量
    /**
     * Keys read from the status JSON; SensorUtils reads the signal strength under KEY_CMD_SIGNAL.
     */
    public static final String KEY_CMD_VALUE = "value";//值

    /**
     * Path sent by both status query methods in SensorManager; which payload type the reply is
     * cast to depends on the caller.
     */
    public static final String URI_SENSOR_QUERY = "/ctrl/query_status";  //查询状态
    /**
     * Event paths for an alarm, someone detected, nobody detected and low battery.
     */
    public static final String URI_SENSOR_DETECT_ALARM = "event/detect_alarm";  //检测报警
    public static final String URI_SENSOR_DETECT_SOMEBODY = "event/detect_sbd";  //检测到有人
    public static final String URI_SENSOR_DETECT_NOBODY = "event/detect_nbd";  //检测到离开
    public static final String URI_SENSOR_LOW_POWER = "event/low_battery";  //低电量

    /**
     * Paths sent by setDevDefence and cancelDevDefence to arm and disarm a sensor.
     */
    public static final String URI_SENSOR_SET_DEFENCE = "ctrl/set_def";  //布防
    public static final String URI_SENSOR_CANCEL_DEFENCE = "ctrl/cancel_def";  //撤防


}
