package com.cydalin.business.device.ipc.record;

/**
 * A recording kept on a camera: its file name, start time (ms), length (s) and file type
 * ({@link com.cydalin.spotmau.dev.ipc.IPCFileType} code).
 */
public abstract class IPCRecord {

    protected String file;
    protected long startTime;
    protected long length;
    protected int type;

    public String getFile() {
        return file;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLength() {
        return length;
    }

    public int getType() {
        return type;
    }
}
