/*
 * Holds one recording span for a device as a start time, an end time, a length and a type, for
 * EZRecordInfoDao.
 */
package com.cydalin.spotmau.db.bean;

public class EZRecordInfo {
    /**
     * The id is a boxed Long and stays null until set; the other numbers are primitives that
     * default to 0.
     */
    private Long id;
    private String devId;
    /**
     * length is stored separately and is not computed from startTime and endTime, so nothing here
     * makes the three agree.
     */
    private long startTime;
    private int type;
    private long length;
    private long endTime;
    public EZRecordInfo(Long id, String devId, long startTime, int type,
            long length, long endTime) {
        this.id = id;
        this.devId = devId;
        this.startTime = startTime;
        this.type = type;
        this.length = length;
        this.endTime = endTime;
    }
    /**
     * All numbers start at 0, and id and devId start null.
     */
    public EZRecordInfo() {
    }
    public String getDevId() {
        return this.devId;
    }
    public long getEndTime() {
        return this.endTime;
    }
    public Long getId() {
        return this.id;
    }
    public long getLength() {
        return this.length;
    }
    public long getStartTime() {
        return this.startTime;
    }
    public int getType() {
        return this.type;
    }
    public void setDevId(String devId) {
        this.devId = devId;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setLength(long length) {
        this.length = length;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public void setType(int type) {
        this.type = type;
    }

}
