/*
 * Selects what MessageManager's markMessageRead, isMessageRead and countUnread apply to: message
 * type, custom values, target device id and target user id. All four start null, and targetUserId
 * is a boxed Integer, so an unset user is null rather than 0. Accessors are final, so subclasses
 * such as DefaultMessageTarget cannot override them.
 */
package com.cydalin.smessage.bean;

import java.util.List;

public class MessageTarget {

    private List<String> customGoValue;

    private String msgType;

    private String targetDeviceId;

    private Integer targetUserId;

    public final List<String> getCustomGoValue() {
        return this.customGoValue;
    }

    public final String getMsgType() {
        return this.msgType;
    }

    public final String getTargetDeviceId() {
        return this.targetDeviceId;
    }

    public final Integer getTargetUserId() {
        return this.targetUserId;
    }

    public final void setCustomGoValue(List<String> customGoValue) {
        this.customGoValue = customGoValue;
    }

    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public final void setTargetDeviceId(String targetDeviceId) {
        this.targetDeviceId = targetDeviceId;
    }

    public final void setTargetUserId(Integer targetUserId) {
        this.targetUserId = targetUserId;
    }
}
