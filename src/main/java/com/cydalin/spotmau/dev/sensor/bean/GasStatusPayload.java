/*
 * Gas sensor status that Gson fills from the device's real-time JSON: alarm value, tamper flag,
 * signal, arming and battery codes, on top of the fields VersionResponse carries.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.spotmau.dev.version.VersionResponse;

public class GasStatusPayload extends VersionResponse {
    public int gsas;//警报值
    public int dfs;//防拆
    public int signal;// 信号值
    public int security;// 布防状态
    public int battery;// 电池状态

    /**
     * 布防状态：1 关闭 2 开启
     */
    public final static int SECURITY_OFF = 1;
    public final static int SECURITY_ON = 2;

    /** 电池状态 1 低电量，2 正常或充满 */
    public final static int BATTERY_LOW = 1;
    public final static int BATTERY_FULL = 2;

    /** 防御是否开启 */
    public boolean isSecurityOn() {
        // Only security 2 counts as on; 1, or a 0 left when the JSON lacks the key, reads as off.
        return security == SECURITY_ON;
    }

    @Override
    public String toString() {
        return "GasStatusResPayload{" +
                "gsas=" + gsas +
                ", dfs=" + dfs +
                ", signal=" + signal +
                ", security=" + security +
                ", battery=" + battery +
                '}';
    }
}
