package com.cydalin.spotmau.Log.model;

/**
 * A log zip waiting for upload: its size in bytes and its absolute path.
 */
public class LogFileInfo {
    public final long size;
    public final String name;

    public LogFileInfo(long size, String name) {
        this.size = size;
        this.name = name;
    }
}
