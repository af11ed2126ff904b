/*
 * Filter and paging values for MessageManager.queryMessages. They hold a message type; lists of
 * subtypes, titles, excluded types, operator ids, related ids and custom values; a read flag and
 * an operation mode; and a start point given as message time and id plus a step. Every field is a
 * boxed or object type that is null until set, so an unset criterion differs from 0 or false.
 * Setters store the given references without copying or checking.
 */
package com.cydalin.smessage.bean;

import java.util.ArrayList;

public final class MessageQueryParams {

    /**
     * Also present on MessageTarget, declared there as a List rather than an ArrayList.
     */
    private ArrayList<String> customGoValue;

    private ArrayList<String> exclusiveMsgType;

    /**
     * Has three states: null, true and false. Read it with isReaded() and write it with setReaded.
     */
    private Boolean isReaded;

    private ArrayList<String> msgSubTypeList;

    private ArrayList<String> msgTitleList;

    private String msgType;

    private Integer operationMode;

    private ArrayList<Integer> operatorIdList;

    private ArrayList<String> relMoIdList;

    /**
     * Unboxing getStep() into an int while it is unset throws NullPointerException, and the same
     * holds for operationMode, isReaded and beginMsgId.
     */
    private Integer step;

    /**
     * A plain String whose format is not checked here.
     */
    private String beginMsgTime;

    private Long beginMsgId;

    public final Long getBeginMsgId() {
        return this.beginMsgId;
    }

    public final String getBeginMsgTime() {
        return this.beginMsgTime;
    }

    public final ArrayList<String> getCustomGoValue() {
        return this.customGoValue;
    }

    public final ArrayList<String> getExclusiveMsgType() {
        return this.exclusiveMsgType;
    }

    public final ArrayList<String> getMsgSubTypeList() {
        return this.msgSubTypeList;
    }

    public final ArrayList<String> getMsgTitleList() {
        return this.msgTitleList;
    }

    public final String getMsgType() {
        return this.msgType;
    }

    public final Integer getOperationMode() {
        return this.operationMode;
    }

    public final ArrayList<Integer> getOperatorIdList() {
        return this.operatorIdList;
    }

    public final ArrayList<String> getRelMoIdList() {
        return this.relMoIdList;
    }

    public final Integer getStep() {
        return this.step;
    }

    public final Boolean isReaded() {
        return this.isReaded;
    }

    public final void setBeginMsgId(Long beginMsgId) {
        this.beginMsgId = beginMsgId;
    }

    public final void setBeginMsgTime(String beginMsgTime) {
        this.beginMsgTime = beginMsgTime;
    }

    public final void setCustomGoValue(ArrayList<String> customGoValue) {
        this.customGoValue = customGoValue;
    }

    public final void setExclusiveMsgType(ArrayList<String> exclusiveMsgType) {
        this.exclusiveMsgType = exclusiveMsgType;
    }

    public final void setMsgSubTypeList(ArrayList<String> msgSubTypeList) {
        this.msgSubTypeList = msgSubTypeList;
    }

    public final void setMsgTitleList(ArrayList<String> msgTitleList) {
        this.msgTitleList = msgTitleList;
    }

    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public final void setOperationMode(Integer operationMode) {
        this.operationMode = operationMode;
    }

    public final void setOperatorIdList(ArrayList<Integer> operatorIdList) {
        this.operatorIdList = operatorIdList;
    }

    public final void setReaded(Boolean isReaded) {
        this.isReaded = isReaded;
    }

    public final void setRelMoIdList(ArrayList<String> relMoIdList) {
        this.relMoIdList = relMoIdList;
    }

    public final void setStep(Integer step) {
        this.step = step;
    }

    @Override
    public String toString() {
        // Prints every field except exclusiveMsgType, under the label SMessageQueryParams.
        return "SMessageQueryParams(msgType=" + this.msgType + ", beginMsgTime=" + this.beginMsgTime + ", beginMsgId=" + this.beginMsgId + ", step=" + this.step + ", operationMode=" + this.operationMode + ", operatorIdList=" + this.operatorIdList + ", relMoIdList=" + this.relMoIdList + ", msgSubTypeList=" + this.msgSubTypeList + ", msgTitleList=" + this.msgTitleList + ", isReaded=" + this.isReaded + ", customGoValue=" + this.customGoValue + ")";
    }
}
