/*
 * Holds what a zone list header shows: a title, the zone itself, and its device and scene counts.
 */
package com.cydalin.ui.zone.bean;

import com.cydalin.spotmau.zone.bean.ZoneGroup;

public class ZoneGroupItem {
    public String title;
    public ZoneGroup groupInfo;
    public int devCount; // 设备个数
    public int sceneCount; // 场景个数

    public ZoneGroupItem(String title, int devCount, int sceneCount, ZoneGroup groupInfo) {
        this.title = title;
        this.devCount = devCount;
        this.sceneCount = sceneCount;
        this.groupInfo = groupInfo;
    }

    /**
     * Title-only items keep groupInfo null and both counts at 0. ZoneHeaderViewHolder.bind draws
     * them as a bare title header.
     */
    public ZoneGroupItem(String title) {
        this.title = title;
    }
}
