/*
 * Holds the lock's status under its own field names (lock_status, running_mode, frozen_status,
 * volume), which differ from DoorLockStatus's lock_state, mode, freeze and voice.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * Real-time status a remote door lock reports; RemoteDoorLock converts it into DoorLockStatus.
 */
public class LockStatusData extends JsonPayload2 {
    public int lock_status;
    public int inner_handle_status;
    public int out_handle_status;
    public int multi_lock_status;
    public int fp_encrypt_level;
    public int volume;
    public int running_mode;
    public int always_open;
    public int frozen_status;
    public int multi_validation;
    public int multi_auth;
    public boolean coercion_pwd;
    public int signal;
    public String dep_XUI_ver;
    public int upgrd_status;
    public int link_status;
    /**
     * This is a String reading besides the version fields, and DoorLockStatus has no field of this
     * name.
     */
    public String power_value;
    public String version;
    public int lock_picked_alarm;
    public int lock_picked_status;
}
