/*
 * Enumerates connection states, each paired with an integer code that valueOf(int) maps back to a
 * constant.
 */
package com.cydalin.spotmau.coredev.hal;

public enum DeviceConnectState {
    Waiting(-1),
    Disconnected(1),
    Connected(2),
    Sleep(3),
    ;

    int code;

    DeviceConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes 1, 2 and 3 map back directly; any other value, including Waiting's own -1, yields
     * Waiting.
     */
    public static DeviceConnectState valueOf(int code) {
        switch (code) {
            case 1:
                return Disconnected;
            case 2:
                return Connected;
            case 3:
                return Sleep;
            default:
                return Waiting;
        }
    }
}
