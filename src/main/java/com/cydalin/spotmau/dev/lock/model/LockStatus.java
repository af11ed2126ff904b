/*
 * Lock state report built on VersionResponse, with constants for comparing against its integer
 * fields.
 */
package com.cydalin.spotmau.dev.lock.model;

import com.cydalin.spotmau.dev.version.VersionResponse;

// 锁的状态
public class LockStatus extends VersionResponse {

    // 锁定状态
    public static final int LOCK_STATE_CLOSE = 0;
    public static final int LOCK_STATE_OPEN = 1;
    public static final int LOCK_STATE_ALWAYS_OPEN = 1;

    // 是否开启远程开锁功能
    public static final int LOCK_REMOTE_UNLOCK_ENABLE = 1;

    // 胁迫密码状态
    public static final int LOCK_THREAT_PWD_DISABLE = 0;
    public static final int LOCK_THREAT_PWD_ENABLE = 1;

    // 低电量
    public static final int LOCK_BATTERY_LOW = 1;

    // 异常状态：冻锁
    public static final int LOCK_FREEZED = 1;


    /**
     * Int fields that are never set read 0, which equals LOCK_STATE_CLOSE and
     * LOCK_THREAT_PWD_DISABLE.
     */
    public String sn;
    public int ls; // 锁定状态
    public int pvrws;
    public int freeze; // 异常状态
    public int fs;
    public long rt;
    public long st;
    public int elws;
    public int mls;
    public long sst;

}
