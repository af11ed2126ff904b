/*
 * Data holder for a video play message with a date, an action, a device id and a list of paths,
 * with a toString that prints all four.
 */
package com.cydalin.core.js.bean;

import java.util.ArrayList;

public class VideoPlayInfo {
    private long date;
    private String action;
    private String device_id;
    /**
     * The list is stored and returned as the same reference, so callers share one ArrayList
     * instance.
     */
    private ArrayList<String> path;

    public String getAction() {
        return action;
    }

    public long getDate() {
        return date;
    }

    /**
     * The accessor names use camel case while the field keeps the name device_id.
     */
    public String getDeviceId() {
        return device_id;
    }

    public ArrayList<String> getPath() {
        return path;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    public void setPath(ArrayList<String> path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // The path list prints through ArrayList.toString, for example [a, b].
        return new StringBuffer("VideoPlayInfo{")
                .append("date=").append(date)
                .append(", action='").append(action).append('\'')
                .append(", device_id='").append(device_id).append('\'')
                .append(", path=").append(path)
                .append('}')
                .toString();
    }

}
