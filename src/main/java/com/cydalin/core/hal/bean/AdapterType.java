/*
 * Lists the transport kinds, each with an integer code and a lowercase name, and converts codes
 * back into constants.
 */
package com.cydalin.core.hal.bean;

public enum AdapterType {

    None(-1, "none"),

    Auto(0, "auto"),

    LocalWifi(1, "localWifi"),
    //云端
    Remote(2, "remote"),

    Bluetooth(3, "bluetooth"),

    Infrared(4, "infrared");

    int code;
    String name;

    AdapterType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Overloads the built-in valueOf(String) by numeric code; -1 or any code outside 0 to 4 gives
     * None, so valueOf(9) returns None.
     */
    public static AdapterType valueOf(int code) {
        switch (code) {
            case 0:
                return Auto;

            case 1:
                return LocalWifi;

            case 2:
                return Remote;

            case 3:
                return Bluetooth;

            case 4:
                return Infrared;

            default:
                return None;
        }
    }
}
