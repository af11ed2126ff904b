/*
 * Holds a key string for a user and device pair, with package-private fields, for EZKeyDao.
 */
package com.cydalin.spotmau.db.bean;

public class EZKey {
    /**
     * userId is a primitive int, so an unset record reads 0, not null.
     */
    int userId;
    String deviceId;
    String key;
    public EZKey(int userId, String deviceId, String key) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.key = key;
    }
    public EZKey() {
    }
    public String getDeviceId() {
        return this.deviceId;
    }
    public String getKey() {
        return this.key;
    }
    public int getUserId() {
        return this.userId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }
}
