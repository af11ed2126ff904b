/*
 * Holds one message as flat fields for EzSMessageDao: header values (ids, user, home, base type,
 * expiry and creation times), then body values prefixed "body", extension values prefixed "ex",
 * and a read flag. Every field is a reference type, so a message built with the no-arg constructor
 * holds only nulls.
 */
package com.cydalin.spotmau.db.bean;

/**
 * 说明描述：消息<p>
 */
public class EzSMessage {

    /**
     * id and msgId are both Longs and are stored independently; neither is derived from the other.
     */
    private Long id;
    private Long msgId;
    private Integer userId;
    private Integer homeId;
    private String baseType;
    /**
     * Both times are kept as text exactly as received and are never parsed or compared here.
     */
    private String expireTime;
    private String createTime;

    /*
    * 以下属性缺省值为null
    * */
    private Long bodyId;
    /**
     * The body ids use boxed Integers, so a missing zone, home or operator stays null rather than
     * 0.
     */
    private Integer bodyBasicZoneId;
    private Integer bodyBasicHomeId;
    private String bodyBasicDevId;
    private String bodyTitle;
    private String bodyText;
    private String bodyTextFormat;
    private Integer bodyBasicOperatorId;
    private String bodyGo;
    private Integer bodySid;
    /**
     * bodyBox and read are Boolean, so null forms a third state apart from false. Code that
     * unboxes them to boolean throws NullPointerException while they are unset.
     */
    private Boolean bodyBox;
    private String exMsgType;
    private String exMsgSubType;
    private String ex;
    private Integer bodyBasicOperatorType;
    private String customGoValue;
    private Boolean read;

    /**
     * The parameter order differs from the field order. homeId comes before userId, and
     * bodyBasicHomeId and bodyBasicDevId come before bodyBasicZoneId. Since homeId and userId are
     * both Integer, passing them the wrong way round compiles and silently swaps them.
     */
    public EzSMessage(Long id, Long msgId, Integer homeId, Integer userId,
                      String baseType, String expireTime, String createTime, Long bodyId,
                      Integer bodyBasicHomeId, String bodyBasicDevId, Integer bodyBasicZoneId,
                      Integer bodyBasicOperatorId, Integer bodyBasicOperatorType,
                      String bodyTitle, String bodyText, String bodyTextFormat,
                      String bodyGo, Integer bodySid, Boolean bodyBox,
                      String exMsgType, String exMsgSubType, String ex,
                      String customGoValue, Boolean read) {
        this.id = id;
        this.msgId = msgId;
        this.homeId = homeId;
        this.userId = userId;
        this.baseType = baseType;
        this.expireTime = expireTime;
        this.createTime = createTime;
        this.bodyId = bodyId;
        this.bodyBasicHomeId = bodyBasicHomeId;
        this.bodyBasicDevId = bodyBasicDevId;
        this.bodyBasicZoneId = bodyBasicZoneId;
        this.bodyBasicOperatorId = bodyBasicOperatorId;
        this.bodyBasicOperatorType = bodyBasicOperatorType;
        this.bodyTitle = bodyTitle;
        this.bodyText = bodyText;
        this.bodyTextFormat = bodyTextFormat;
        this.bodyGo = bodyGo;
        this.bodySid = bodySid;
        this.bodyBox = bodyBox;
        this.exMsgType = exMsgType;
        this.exMsgSubType = exMsgSubType;
        this.ex = ex;
        this.customGoValue = customGoValue;
        this.read = read;
    }

    /**
     * Leaves all fields null, including read.
     */
    public EzSMessage() {
    }

    /**
     * Getters return stored values unchanged, so any field not set through the constructor or a
     * setter comes back null.
     */
    public String getBaseType() {
        return this.baseType;
    }
    public String getBodyBasicDevId() {
        return this.bodyBasicDevId;
    }
    public Integer getBodyBasicHomeId() {
        return this.bodyBasicHomeId;
    }
    public Integer getBodyBasicOperatorId() {
        return this.bodyBasicOperatorId;
    }
    public Integer getBodyBasicOperatorType() {
        return this.bodyBasicOperatorType;
    }
    public Integer getBodyBasicZoneId() {
        return this.bodyBasicZoneId;
    }
    public Boolean getBodyBox() {
        return this.bodyBox;
    }
    public String getBodyGo() {
        return this.bodyGo;
    }
    public Long getBodyId() {
        return this.bodyId;
    }
    public Integer getBodySid() {
        return this.bodySid;
    }
    public String getBodyText() {
        return this.bodyText;
    }
    public String getBodyTextFormat() {
        return this.bodyTextFormat;
    }
    public String getBodyTitle() {
        return this.bodyTitle;
    }
    public String getCreateTime() {
        return this.createTime;
    }
    public String getCustomGoValue() {
        return this.customGoValue;
    }
    public String getEx() {
        return this.ex;
    }
    public String getExMsgSubType() {
        return this.exMsgSubType;
    }
    public String getExMsgType() {
        return this.exMsgType;
    }
    public String getExpireTime() {
        return this.expireTime;
    }
    public Integer getHomeId() {
        return this.homeId;
    }
    public Long getId() {
        return this.id;
    }
    public Long getMsgId() {
        return this.msgId;
    }
    /**
     * Returns null, not false, for a message whose read state was never set, so callers should
     * test it with Boolean.TRUE.equals.
     */
    public Boolean getRead() {
        return this.read;
    }
    public Integer getUserId() {
        return this.userId;
    }
    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }
    public void setBodyBasicDevId(String bodyBasicDevId) {
        this.bodyBasicDevId = bodyBasicDevId;
    }
    public void setBodyBasicHomeId(Integer bodyBasicHomeId) {
        this.bodyBasicHomeId = bodyBasicHomeId;
    }
    public void setBodyBasicOperatorId(Integer bodyBasicOperatorId) {
        this.bodyBasicOperatorId = bodyBasicOperatorId;
    }
    public void setBodyBasicOperatorType(Integer bodyBasicOperatorType) {
        this.bodyBasicOperatorType = bodyBasicOperatorType;
    }
    public void setBodyBasicZoneId(Integer bodyBasicZoneId) {
        this.bodyBasicZoneId = bodyBasicZoneId;
    }
    public void setBodyBox(Boolean bodyBox) {
        this.bodyBox = bodyBox;
    }
    public void setBodyGo(String bodyGo) {
        this.bodyGo = bodyGo;
    }
    public void setBodyId(Long bodyId) {
        this.bodyId = bodyId;
    }
    public void setBodySid(Integer bodySid) {
        this.bodySid = bodySid;
    }
    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }
    public void setBodyTextFormat(String bodyTextFormat) {
        this.bodyTextFormat = bodyTextFormat;
    }
    public void setBodyTitle(String bodyTitle) {
        this.bodyTitle = bodyTitle;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public void setCustomGoValue(String customGoValue) {
        this.customGoValue = customGoValue;
    }
    public void setEx(String ex) {
        this.ex = ex;
    }
    public void setExMsgSubType(String exMsgSubType) {
        this.exMsgSubType = exMsgSubType;
    }
    public void setExMsgType(String exMsgType) {
        this.exMsgType = exMsgType;
    }
    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }
    /**
     * Accepts null, which puts the message back into the unset state.
     */
    public void setRead(Boolean read) {
        this.read = read;
    }
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
