/*
 * Push notification message tagged with TYPE_PUSH_NOTIFY (0x06), carrying a user id, a batch
 * number, a string body and a session id through plain getters and setters.
 */
package com.cydalin.spotmau.communication.gpb.bean;

/**
 * 推送消息的类型
 *
 * @description 推送消息
 */
public class PushNotifyMessage extends MessageBase {
    /**
     * 推送消息
     */
    public static final int TYPE_PUSH_NOTIFY = 0x06;

    private String userid;

    private String batchNumber;

    /**
     * The body is a String here, whereas DeliverMessage holds an untyped Object.
     */
    private String body;

    private long sessionId;

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getBody() {
        return body;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getUserid() {
        return userid;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
