/*
 * Holds one fault entry as a mutable bean with a creation time, device id, error code and URI.
 * Each value is read and written through a plain getter and setter, with no checks or defaults
 * beyond Java's zero and null.
 */
package com.cydalin.spotmau.Log.model;

public class FaultRecord {

    private long ctime;
    private String devId;
    private int errorCode;
    private String uri;

    public long getCtime() {
        return ctime;
    }

    public String getDevId() {
        return devId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUri() {
        return uri;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
