package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * Privilege entry a V4 lock returns: pid is the privilege id the lock assigned.
 */
public class PrivilegeInfo extends JsonPayload2 {
    public int pid;
    public String user_id;
    public int status;
}
