package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * 门锁实时状态: the shared shape the door lock devices decode their status into (AutoDoorLock
 * parses it from JSON, RemoteDoorLock and DoorLockV4 convert their own status payloads).
 */
public class DoorLockStatus extends JsonPayload2 {
    public int lock_state;
    public int inner_handle_status;
    public int out_handle_status;
    public int multi_lock_status;
    public int fp_encrypt_level;
    public int voice;
    /**
     * 0 auto relock, 1 and 2 the other running modes of the lock.
     */
    public int mode;
    public int always_open;
    /**
     * 1 when the lock is frozen after too many failed attempts.
     */
    public int freeze;
    public int multi_validation;
    public int multi_auth;
    public boolean coercion_pwd;
    public int threat_pwd;
    public int lock_picked_alarm;
    public int lock_picked_status;
    public int battery;
    public int signal;
    public int remote_unlock;
    public String dep_app_ver;
    public int upgrd_status;
    public int link_status;
    public String version;
    public String wid;
    public int wm;
    public String sn;

    @Override
    public String toString() {
        return "DoorLockStatus [lock_state=" + lock_state + ", mode=" + mode + ", always_open=" + always_open
                + ", freeze=" + freeze + ", multi_validation=" + multi_validation + ", multi_auth=" + multi_auth
                + ", threat_pwd=" + threat_pwd + ", remote_unlock=" + remote_unlock + ", battery=" + battery
                + ", signal=" + signal + ", voice=" + voice + ", version=" + version + ", wid=" + wid + "]";
    }
}
