/*
 * Endpoint kinds, each with a fixed int code from 1 to 5; valueOf(int) scans values() in
 * declaration order for a matching code.
 */
package com.cydalin.spotmau.communication.gpb.api;

/**
 * 端类型
 */
public enum EndPointType {

    /**
     * App所挂载的设备端
     */
    DEVICE(0x01),

    /**
     * Xcirclellite端
     */
    XUI(2),

    /**
     * AppServer端
     */
    SYSTEM(3),

    /**
     * Home端
     */
    HOME(4),

    /**
     * 账户/或家庭的成员用户
     */
    MEMBER(5);

    public final int code;

    private EndPointType(int code) {
        this.code = code;
    }

    /**
     * 按编码查找端类型，找不到时返回DEVICE
     */
    public static EndPointType valueOf(int code) {
        for (EndPointType e : EndPointType.values()) {
            if (code == e.code) {
                return e;
            }
        }
        // Any unmatched code, such as 0 or 6, yields DEVICE, the same result as code 1.
        return DEVICE;
    }
}
