/*
 * Mutable bean for one device credential record, with a getter and setter per field and an
 * all-field constructor.
 */
package com.cydalin.spotmau.db.bean;

public class DeviceCredential {
    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly without the setters. The id is a Long and may be null, while the int fields
     * default to 0.
     */
    Long id;
    int i;
    String pwd;
    int userId;
    String deviceId;

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getI() {
        return this.i;
    }

    public Long getId() {
        return this.id;
    }

    public String getPwd() {
        return this.pwd;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public DeviceCredential(Long id, int i, String pwd, int userId, String deviceId) {
        this.id = id;
        this.i = i;
        this.pwd = pwd;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    public DeviceCredential() {
    }
}
