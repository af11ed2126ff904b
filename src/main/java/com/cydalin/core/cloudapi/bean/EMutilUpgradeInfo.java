/*
 * Holds an upgrade result: whether it is forced, type and upgrade_type strings, and the offered
 * Version list; EMutilUpgradeInfoInternal wraps it.
 */
package com.cydalin.core.cloudapi.bean;

import java.util.List;

public class EMutilUpgradeInfo {
    public boolean is_force;
    public String type;
    public String upgrade_type;
    public List<Version> versions;

    @Override
    public String toString() {
        return "EMutilUpgradeInfo [is_force=" + is_force
                + ", type=" + type + ", upgrade_type="
                + upgrade_type + ", versions=" + versions + "]";
    }
}
