/*
 * Minimal zone reference returned by the create and update calls: id, parent id and layer.
 */
package com.cydalin.spotmau.zone.bean;

public class ZoneBrief {
    public int zone_id;
    public int parent_id;
    public String layer;
}
