/*
 * Mutable bean for one home message: its Long id, a message type string, the home and user it
 * belongs to, and a target user and target device.
 */
package com.cydalin.spotmau.db.bean;

public class HomeMessage {
    /**
     * All numeric fields use wrapper types, so an unset value stays null rather than 0, and
     * callers that unbox them must check for null first.
     */
    private Long id;
    private String msgType;
    private Integer homeId;
    private Integer userId;
    private Integer targetUserId;
    private String targetDevId;

    public Integer getHomeId() {
        return this.homeId;
    }

    public Long getId() {
        return this.id;
    }

    public String getMsgType() {
        return this.msgType;
    }

    public String getTargetDevId() {
        return this.targetDevId;
    }

    public Integer getTargetUserId() {
        return this.targetUserId;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setTargetDevId(String targetDevId) {
        this.targetDevId = targetDevId;
    }

    public void setTargetUserId(Integer targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * The arguments run id, homeId, userId, msgType, which is not the field declaration order, so
     * positional calls must follow this signature.
     */
    public HomeMessage(Long id, Integer homeId, Integer userId, String msgType, Integer targetUserId, String targetDevId) {
        this.id = id;
        this.homeId = homeId;
        this.userId = userId;
        this.msgType = msgType;
        this.targetUserId = targetUserId;
        this.targetDevId = targetDevId;
    }

    public HomeMessage() {
    }
}
