/*
 * Server-side description of a zone as returned by the list call: its id, name, parent id, layer,
 * default flag, icon, and its bound users, device ids and scene ids.
 */
package com.cydalin.spotmau.zone.bean;

import java.util.List;

public class ZoneInfo {
    public int zone_id;
    public String zone_name;
    public int parent_id;
    public String layer;
    public boolean is_default;
    public String icon;
    public List<ZoneBindUser> bind_users;
    public List<String> bind_devices;
    public List<Integer> bind_scenes;

    /**
     * A zone the server marks as default counts as fixed.
     */
    public boolean isFixedZone(){
        return this.is_default;
    }

    @Override
    public String toString() {
        return "GroupInfo{" +
                "zone_id=" + zone_id +
                ", zone_name='" + zone_name + '\'' +
                ", parent_id=" + parent_id +
                ", layer='" + layer + '\'' +
                ", is_default=" + is_default +
                ", icon='" + icon + '\'' +
                ", bind_users=" + bind_users +
                ", bind_devices=" + bind_devices +
                ", bind_scenes=" + bind_scenes +
                '}';
    }
}
