package com.cydalin.business.device.door.bean;

import com.cydalin.core.command.bean.ResPayload;

/**
 * Status report of a door lock; the constants below give the known values of lock_state and
 * battery.
 */
public class DLockStatusResPayload extends ResPayload {
    /**
     * 门锁状态：0-关、1-开
     */
    public static final int LOCK_STATE_CLOSE = 0;
    public static final int LOCK_STATE_OPEN = 1;

    public int allow_state;

    /**
     * 门锁状态：0-关、1-开
     */
    public int lock_state;

    /**
     * 电量状态：1-低、2-充满
     */
    public static final int LOCK_BATTERY_LOW = 1;
    public static final int LOCK_BATTERY_FULL = 2;
    public int battery;

    public int signal;

    /**
     * Known values of pwd_error.
     */
    public static final int PWD_ERROR_SUCCESS = 1;
    public static final int PWD_ERROR_FAILED = 2;
    /**
     * 1表示正确  2表示错误
     */
    public int pwd_error = -1;

    /**
     * Lock settings reported with the status, 1 = on: frozen after wrong passwords, remote
     * unlocking allowed, always-open mode, threat password set; voice is the prompt volume level.
     */
    public int freeze;
    public int remote_unlock;
    public int always_open;
    public int threat_pwd;
    public int voice;

    /**
     * 是否锁定
     */
    public boolean isLocked(){
        return lock_state == LOCK_STATE_CLOSE;
    }

}
