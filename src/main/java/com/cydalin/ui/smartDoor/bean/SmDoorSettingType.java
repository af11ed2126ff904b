package com.cydalin.ui.smartDoor.bean;

/**
 * Which section the smart door settings screen shows. Callers pass the ordinal as the "type" extra
 * and read it back with {@link #valueOf(int)}.
 */
public enum SmDoorSettingType {
    from_user, from_config;

    public static SmDoorSettingType valueOf(int ordinal) {
        return values()[ordinal];
    }
}
