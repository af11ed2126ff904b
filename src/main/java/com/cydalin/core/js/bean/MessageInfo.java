/*
 * Plain data holder for a time span with start and end times and a zone id.
 */
package com.cydalin.core.js.bean;

public class MessageInfo {
    long end_time;
    int zone_id;
    long start_time;

    public long getEnd_time() {
        return end_time;
    }

    /**
     * Exposes the zone_id field under the name location; setLocation writes the same field.
     */
    public int getLocation() {
        return zone_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setLocation(int zone_id) {
        this.zone_id = zone_id;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }
}
