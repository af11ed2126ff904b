/*
 * Holds a detect sensor's status reply (alarm value, signal, arming state and battery) with
 * constants for the arming and battery codes. InfraredSensor fills it from JSON through Gson, and
 * TemperHumiditySensor.queryDetSensorStatus receives it as a command reply.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.common.json.JsonPayload2;

public class DetectStatusPayload extends JsonPayload2 {
    public int value;// 警报值
    public int signal;// 信号值
    public int security;// 布防状态
    public int battery;// 电池状态

    /**
     * 布防状态：1 关闭 2 开启
     */
    public final static int SECURITY_OFF = 1;
    public final static int SECURITY_ON = 2;

    /**
     * 电池状态 1 低电量，2 正常或充满
     */
    public final static int BATTERY_LOW = 1;
    public final static int BATTERY_FULL = 2;

    /** 防御是否开启 */
    public boolean isSecurityOn() {
        // Only 2 counts as armed, so 1, or a 0 left when the JSON has no security key, reads as
        // off.
        return security == SECURITY_ON;
    }

    @Override
    public String toString() {
        return "DetectStatusResPayload [value=" + value + ", signal=" + signal + ", security=" + security + ", battery=" + battery + "]";
    }
}
