package com.cydalin.spotmau.dev.door.bean;

import java.util.ArrayList;

/**
 * Updates the privileges of lock device_id.
 */
public class LockPrivilegeRequest {
    public String device_id;
    public ArrayList<LockPrivilegeItem> privileges;
}
