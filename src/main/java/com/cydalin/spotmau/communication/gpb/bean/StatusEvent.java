/*
 * Status message whose type codes 0x09, 0x0B and 0x0D mark login success, connection state and an
 * unauthorized user; its fields hold user id, device id, an integer status, message text and a
 * session id. IGpbClient.MessageListener receives it through onMessage.
 */
package com.cydalin.spotmau.communication.gpb.bean;

/**
 * 状态消息： 设备上下线，链接建立
 */
public class StatusEvent extends MessageBase {
    /**
     * 登录成功
     */
    public static final int TYPE_LOGIN = 0x09;
    /**
     * 用户链接状态
     */
    public static final int TYPE_CONNECTION = 0x0B;
    /**
     * 用户未授权或权限不够
     */
    public static final int TYPE_USER_UNAUTH = 0x0D;
    private String userid;
    private String devId;
    /**
     * What status means depends on the event type; this class defines no values for it.
     */
    private int status;
    private String msg;
    private long sessionId;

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
}
