/*
 * Device status update tagged with TYPE_NOTIFY_STATUS (2), holding user id, device id, an integer
 * status, message text and a session id with plain accessors. Its fields mirror StatusEvent, but
 * it is a separate class, so it cannot be passed to a MessageListener, which takes StatusEvent.
 */
package com.cydalin.spotmau.communication.gpb.bean;

/**
 * @description 设备下线事件和设备数据类型
 */
public class DeviceStatusEvent extends MessageBase {
    /**
     * 状态更新消息
     */
    public static final int TYPE_NOTIFY_STATUS = 2;

    private String         userid;
    private String         devId;
    /**
     * status is a raw int; this class defines no named values for it.
     */
    private int            status;
    private String         msg;
    private long           sessionId;

    public String getDevId() {
        return devId;
    }

    public String getMsg() {
        return msg;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public String getUserid() {
        return userid;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // The label printed is DeviceStatEvent, not the class name, so search logs for that
        // prefix.
        return "DeviceStatEvent{" +
                "userid='" + userid + '\'' +
                ", devId='" + devId + '\'' +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", sessionId=" + sessionId +
                '}';
    }
}
