/*
 * Holder of a device's basic attributes. The fields have getters only, and no setter or
 * constructor assigns them, so shown code cannot set them; toString prints all eight fields.
 */
package com.cydalin.spotmau.coredev.info;

public class DeviceBaseInfo {
    private String firmware_version;
    /**
     * online_time and product_id are ints, while the time-like user_activate_time is a String;
     * unset ints read as 0 and unset strings as null.
     */
    private int online_time;
    private String name;
    private int product_id;
    private String mac_address;
    private String type;
    private String activate_factory;
    private String user_activate_time;

    public String getActivateFactory() {
        return activate_factory;
    }

    public String getFirmwareVersion() {
        return firmware_version;
    }

    public String getMacAddress() {
        return mac_address;
    }

    public String getName() {
        return name;
    }

    public int getOnlineTime() {
        return online_time;
    }

    public int getProductId() {
        return product_id;
    }

    public String getType() {
        return type;
    }

    public String getUserActivateTime() {
        return user_activate_time;
    }

    /**
     * The output is labelled DevBaseInfo, and null strings print inside quotes, so an unset name
     * appears as name='null'.
     */
    @Override
    public String toString() {
        return "DevBaseInfo{" +
                "firmware_version='" + firmware_version + '\'' +
                ", online_time=" + online_time +
                ", name='" + name + '\'' +
                ", product_id=" + product_id +
                ", mac_address='" + mac_address + '\'' +
                ", type='" + type + '\'' +
                ", activate_factory='" + activate_factory + '\'' +
                ", user_activate_time='" + user_activate_time + '\'' +
                '}';
    }
}
