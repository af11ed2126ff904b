/*
 * Result of a version check: whether the upgrade is forced, its type string and the list of
 * offered versions.
 */
package com.cydalin.spotmau.coredev.ota.bean;

import java.util.List;

public class DevNewVersionResult {

    public boolean is_force;
    public String type;
    public List<DevNewVerInfo> versions;

    @Override
    public String toString() {
        return "DevNewVersionResult [is_force=" + is_force + ", type=" + type
                + ", versions=" + versions + "]";
    }
}
