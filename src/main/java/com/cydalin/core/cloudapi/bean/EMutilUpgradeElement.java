/*
 * Holds the same fields as EMutilUpgradeInfo: a force flag, type and upgrade type strings, and a
 * list of Version entries.
 */
package com.cydalin.core.cloudapi.bean;

import java.util.List;

public class EMutilUpgradeElement {
    public boolean is_force;
    public String type;
    public String upgrade_type;
    public List<Version> versions;

    @Override
    public String toString() {
        return "EMutilUpgradeElement [is_force=" + is_force + ", type="
                + type + ", upgrade_type=" + upgrade_type
                + ", versions=" + versions
                + "]";
    }
}
