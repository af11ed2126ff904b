/*
 * Carries the arguments of an upgrade query: current version, product id, upgrade type, mode and
 * is_test, all set by the single constructor.
 */
package com.cydalin.core.cloudapi.bean;

public class EMutilUpgradeParam {
    public String current_version;
    public int product_id;
    public String upgrade_type;
    public int mode;
    public int is_test;
    public EMutilUpgradeParam(String current_version, int product_id,
                           String upgrade_type,int mode,int is_test) {
        this.current_version = current_version;
        this.product_id = product_id;
        this.upgrade_type = upgrade_type;
        this.mode = mode;
        this.is_test = is_test;
    }

    @Override
    public String toString() {
        // The printed label reads SDKUpgradeParam rather than the class name, so log searches must
        // use that label.
        return "SDKUpgradeParam [current_version=" + current_version
                + ", product_id=" + product_id + ", upgrade_type="
                + upgrade_type + ", mode=" + mode + ", is_test=" + is_test
                + "]";
    }


}
