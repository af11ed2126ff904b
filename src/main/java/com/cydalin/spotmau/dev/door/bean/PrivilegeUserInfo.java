package com.cydalin.spotmau.dev.door.bean;

import java.util.ArrayList;

/**
 * Privilege record of a V4 lock ("lps"); auth_method 2 uses auth_time_buckets, 1 uses
 * auth_count.
 */
public class PrivilegeUserInfo {
    public String user_id;
    public int privil_id;
    public boolean enable = true;
    public boolean admin_privil;
    public boolean remote_unlock;
    public Boolean unlock_multi_lock;
    public int auth_method;
    public Integer auth_count;
    public ArrayList<AuthTimeBucket> auth_time_buckets;
}
