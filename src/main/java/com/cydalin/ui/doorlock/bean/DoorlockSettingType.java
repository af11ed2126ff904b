package com.cydalin.ui.doorlock.bean;

/**
 * Which section the door lock settings screen shows. Callers pass the ordinal as the "type" extra
 * and read it back with {@link #valueOf(int)}.
 */
public enum DoorlockSettingType {
    from_user, from_config, from_alarm, from_info, from_pwd, from_wifi, from_mode;

    public static DoorlockSettingType valueOf(int ordinal) {
        return values()[ordinal];
    }
}
