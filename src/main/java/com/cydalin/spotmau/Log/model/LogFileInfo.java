package com.cydalin.spotmau.Log.model;

/**
 * A log zip waiting for upload: its size in bytes and its absolute path.
 */
public class LogFileInfo {
    public long size;
    public String name;

    public LogFileInfo(long size, String name) {
        this.size = size;
        this.name = name;
    }
}
