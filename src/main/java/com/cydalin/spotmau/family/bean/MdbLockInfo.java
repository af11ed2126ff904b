/*
 * Pairs an mdb_id with a list of lock identifier strings. FamilyInfo keeps a list of these in
 * mdb_lock_map.
 */
package com.cydalin.spotmau.family.bean;

import java.util.List;

public class MdbLockInfo {
    public String mdb_id;
    public List<String> locks;
}
