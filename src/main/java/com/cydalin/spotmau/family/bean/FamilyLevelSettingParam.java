/*
 * Pairs a home id with a message alert level. FamilyLevelSettingRequest collects these pairs into
 * its level_cfg list.
 */
package com.cydalin.spotmau.family.bean;

public class FamilyLevelSettingParam {
    private int home_id;
    private int msg_alert_level;

    /**
     * Arguments come in order home id, then level.
     */
    public FamilyLevelSettingParam(int i, int i2) {
        this.home_id = i;
        this.msg_alert_level = i2;
    }

    public int getHomeId() {
        return this.home_id;
    }

    public int getMsgAlertLevel() {
        return this.msg_alert_level;
    }

    public void setHomeId(int i) {
        this.home_id = i;
    }

    public void setMsgAlertLevel(int i) {
        this.msg_alert_level = i;
    }

    /**
     * For home 7 at level 3 this yields FamilyLevelSettingParam{home_id=7, msg_alert_level=3}.
     */
    @Override
    public String toString() {
        return new StringBuffer("FamilyLevelSettingParam{").append("home_id=").append(this.home_id).append(", msg_alert_level=").append(this.msg_alert_level).append('}').toString();
    }
}
