/*
 * Pass-through data message that extends MessageBase with a device id, an untyped body, a session
 * id and a user id; its constants 0x01, 0x03, 0x04 and 0x05 tag delivery, status query, bind
 * update and share validation.
 */
package com.cydalin.spotmau.communication.gpb.bean;

/**
 * 透传消息的数据类型
 */
public class DeliverMessage extends MessageBase {
    /**
     * 数据透传
     */
    public final static int TYPE_DELIVER       = 0x01;
    /**
     * 查询状态
     */
    public final static int TYPE_QUERY_STATUS  = 0x03;
    /**
     * Code 0x02 is skipped here; DeviceStatusEvent uses 2 for TYPE_NOTIFY_STATUS, and no shown
     * message class repeats a code.
     */
    public final static int TYPE_UPDATE_BIND   = 0x04;
    /**
     * 查询用户分享列表，并判断分享的有效性
     */
    public final static int TYPE_VALID_SHARE   = 0x05;
    /**
     * id
     */
    private String deviceId;
    /**
     * 数据体
     */
    private Object body;
    /**
     * 编号
     */
    private long   sessionId;
    /**
     * 用户id
     */
    private String userid;

    /**
     * The body is typed as Object, so a reader must know what the sender stored and cast it.
     */
    public Object getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getUserid() {
        return userid;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
